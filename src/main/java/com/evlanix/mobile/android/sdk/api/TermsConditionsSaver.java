/*
 * Keeps local HTML copies of the payer and tokens terms and conditions in step with the server.
 * downloadTermsConditions fetches the version list through the shared API client. For each entry
 * whose version differs from the one stored in PayUPreferences, it follows the self links, writes
 * the HTML to a file, and records the file path and then the version. Preferences are keyed by
 * terms type, so any other type is only logged. The API client must already exist, which needs
 * SdkController.start to have run.
 */
package com.evlanix.mobile.android.sdk.api;

import android.content.Context;
import android.util.Log;

import com.evlanix.mobile.android.sdk.storage.PayUPreferences;
import com.evlanix.mobile.android.sdk.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TermsConditionsSaver {

    private Context context;

    public TermsConditionsSaver(Context context) {
        this.context = context;
    }

    public void downloadTermsConditions() {

        // Any failure here is logged and swallowed, including a null client from
        // SdkController.getApiClient, so callers of downloadTermsConditions never see an
        // exception.
        try {
            List<TermsConditionsVersion> termsConditionsVersions = SdkController.getApiClient().fetchTermsConditionsVersions();
            if (termsConditionsVersions != null) {
                for (TermsConditionsVersion termsConditionsVersion : termsConditionsVersions) {
                    processTermsVersion(termsConditionsVersion);
                }
            }
        } catch (Exception e) {
            Log.e(TermsConditionsSaver.class.getSimpleName(), "sdkGetTermsConditionsVersion", e);
        }

    }

    private void processTermsVersion(TermsConditionsVersion termsConditionsVersion) {
        // The version is saved only once its HTML has been written, so a failed download is
        // retried on the next run.
        if (isVersionChanged(termsConditionsVersion)) {
            downloadLinkedConditions(termsConditionsVersion);
        }
    }

    private void saveVersion(TermsConditionsVersion termsConditionsVersion) {
        // Enum constants can be compared with ==, and each type writes to its own preference key.
        if(TermsConditionsType.TERMS_CONDITIONS_PAYER == termsConditionsVersion.getTermsAndCoditionsType()){
            PayUPreferences preferences = PayUPreferences.getInstance(context);
            preferences.setPayerTermsVersion(termsConditionsVersion.getVersion());
        }
        else if(TermsConditionsType.TERMS_CONDITIONS_TOKENS == termsConditionsVersion.getTermsAndCoditionsType()){
            PayUPreferences preferences = PayUPreferences.getInstance(context);
            preferences.setTokensTermsVersion(termsConditionsVersion.getVersion());
        }
        else{
            Log.w(TermsConditionsSaver.class.getSimpleName(), "Unknown Terms and condition type saving terms version");
        }
    }

    private void saveResourcePath(String absolutePath, TermsConditionsVersion termsConditionsVersion) {
        if(TermsConditionsType.TERMS_CONDITIONS_PAYER == termsConditionsVersion.getTermsAndCoditionsType()){
            PayUPreferences preferences = PayUPreferences.getInstance(context);
            preferences.setPayerTermsResourceFile(absolutePath);
        }
        else if(TermsConditionsType.TERMS_CONDITIONS_TOKENS == termsConditionsVersion.getTermsAndCoditionsType()){
            PayUPreferences preferences = PayUPreferences.getInstance(context);
            preferences.setTokensTermsResourceFile(absolutePath);
        }
        else{
            Log.w(TermsConditionsSaver.class.getSimpleName(), "Unknown Terms and condition type saving resource path");
        }
    }

    private String getSavedVersion(TermsConditionsType type) {
        String savedVersion = null;
        if(TermsConditionsType.TERMS_CONDITIONS_PAYER == type){
            PayUPreferences preferences = PayUPreferences.getInstance(context);
            savedVersion = preferences.getPayerTermsVersion();
        }
        else if(TermsConditionsType.TERMS_CONDITIONS_TOKENS == type){
            PayUPreferences preferences = PayUPreferences.getInstance(context);
            savedVersion = preferences.getTokensTermsVersion();
        }
        else{
            Log.w(TermsConditionsSaver.class.getSimpleName(), "Unknown Terms and condition type getting terms version");
        }
        return savedVersion;
    }

    private boolean isVersionChanged(TermsConditionsVersion termsConditionsVersion) {
        boolean isChanged;
        String savedVersion = getSavedVersion(termsConditionsVersion.getTermsAndCoditionsType());
        String newVersion = termsConditionsVersion.getVersion();
        // A missing saved version counts as changed. Otherwise contentEquals compares the text, so
        // a saved "2" and a new "2" count as unchanged, while "2" and "3" trigger a download.
        isChanged = savedVersion == null || !savedVersion.contentEquals(newVersion);
        return isChanged;
    }

    private String buildFileName(TermsConditionsVersion termsConditionsVersion) {
        // Joins the type name and the version, so TERMS_CONDITIONS_PAYER with version 3 gives
        // TERMS_CONDITIONS_PAYER_3.html and each version gets its own file.
        return termsConditionsVersion.getTermsAndCoditionsType().name() + "_" + termsConditionsVersion.getVersion() + ".html";
    }

    private void downloadLinkedConditions(TermsConditionsVersion termsConditionsVersion) {
        if (termsConditionsVersion.getLinks() != null) {
            for (Link link : termsConditionsVersion.getLinks()) {
                // Only self links are fetched. Each successful fetch rewrites the file and then
                // the version, and a failure on one link is logged without stopping the other
                // links.
                if (link.getRel() == Link.Rel.self) {
                    try {
                        TermsConditions termsConditions = fetchTermsConditions(link.getHref());
                        // A null body saves nothing and leaves the old version stored, so the next
                        // run tries again.
                        if (termsConditions != null) {
                            saveHtmlFile(termsConditions);
                            saveVersion(termsConditionsVersion);
                        }
                    } catch (Exception ex) {
                        Log.e(TermsConditionsSaver.class.getSimpleName(), "Error saving terms and conditions", ex);
                    }
                }
            }
        } else {
            Log.w(TermsConditionsSaver.class.getSimpleName(), "No links found. Impossible to download terms and conditions...");
            // With no links the version is still stored, so this version is not downloaded on
            // later runs.
            saveVersion(termsConditionsVersion);
        }
    }

    private void saveHtmlFile(TermsConditions termsConditions) throws IOException {
        File htmlFile = FileUtils.getFile(context, buildFileName(termsConditions));
        FileUtils.writeBytes(termsConditions.getHtmlContent().getBytes(), htmlFile);
        // The path is recorded only if the file exists after writing. It is keyed by the type
        // carried in termsConditions.
        if(htmlFile.exists()){
            saveResourcePath(htmlFile.getAbsolutePath(), termsConditions);
        }
    }

    private TermsConditions fetchTermsConditions(String url) throws Exception {
        // Relies on SdkController.start having already created the shared client.
        return SdkController.getApiClient().fetchTermsConditions(url);
    }
}
