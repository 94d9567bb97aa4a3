/*
 * Collects the payer's full name, identification number and type, and cell phone, prefilled from
 * fragment arguments. onCreateView finds the views and onViewCreated captures the arguments.
 * onActivityCreated then fills the fields and builds the document-type dialog. It hides the whole
 * form when the prefilled name and identification already pass validation; otherwise it shows only
 * the labels of the failing fields. The parent drives submission through the listener from
 * getSubmitListener: submit validates and reports to PayerInfoListener. focusFirstInvalidField and
 * hasVisibleInputs read back the visibility set in onActivityCreated.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.activity.ResultListener;
import com.evlanix.mobile.android.sdk.util.StringUtils;
import com.evlanix.mobile.android.sdk.helper.DocumentTypes;
import com.evlanix.mobile.android.sdk.widget.FloatLabelLayout;
import com.evlanix.mobile.android.sdk.widget.dialog.BottomDialog;
import com.evlanix.mobile.android.sdk.widget.field.PersonalField;

import java.util.regex.Pattern;

public class PayerInfoFragment extends BaseFragment {

    public static final String TAG = PayerInfoFragment.class.getSimpleName();
    /**
     * Set in onViewCreated. The argument getters read it, so they can only run after that
     * callback.
     */
    private Bundle arguments;
    private PersonalField fullNameField;
    private FloatLabelLayout fullNameLabel;
    private PersonalField identificationNumberField;
    private PersonalField phoneNumberField;
    private FloatLabelLayout identificationNumberLabel;
    private DocumentTypes documentTypeHelper;
    /**
     * Built in onActivityCreated and opened by clicking the identification type input.
     */
    private BottomDialog documentTypeDialog;
    private PayerInfoListener listener;
    private View containerView;

    public PayerInfoFragment() {
    }

    /**
     * Handed to the parent through getSubmitListener, so the parent's pay button triggers
     * validation and the PayerInfoListener callback.
     */
    private final ResultListener submitListener = new ResultListener() {
        @Override
        public void onAction() {
            submit();
        }
    };

    /**
     * The clicked position indexes documentTypeHelper's types, the same list the dialog was built
     * from.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectDocumentType(position);
        }
    };

    private final View.OnClickListener showDialogListener = new View.OnClickListener(){
        public void onClick(View v){
            documentTypeDialog.show();
        }
    };

    /**
     * Shows the chosen document type. Clicking it opens the type dialog, and selectDocumentType
     * writes the selection back here.
     */
    private EditText identificationTypeInput;
    // Drops every character that is not a letter or a digit.
    private InputFilter identificationFilter = new InputFilter() {

        // Returning null keeps the inserted text unchanged, and returning a string replaces it.
        // Example: pasting "12-34" yields "1234", while typing "7" yields null.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c))
                    builder.append(c);
            }
            // The source is kept as-is when no character was dropped, meaning the built string is
            // as long as the inserted range.
            boolean keepOriginal = builder.length() == end - start;
            return keepOriginal ? null : builder.toString();
        }
    };

    public static PayerInfoFragment newInstance(Bundle args) {
        PayerInfoFragment fragment = new PayerInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getString with a default returns "" when the key is missing or maps to null, so null payer
     * values from the parent show as empty fields.
     */
    private String getFullName() {
        return arguments.getString("com.evlanix.mobile.android.sdk.FULL_NAME_ARG_KEY", "");
    }

    private String getIdentificationNumber() {
        return arguments.getString("com.evlanix.mobile.android.sdk.IDENTIFICATION_NUMBER_ARG_KEY", "");
    }

    private String getCellPhoneNumber() {
        return arguments.getString("com.evlanix.mobile.android.sdk.CELL_PHONE_NUMBER_ARG_KEY", "");
    }


    private String getIdentificationType() {
        return arguments.getString("com.evlanix.mobile.android.sdk.IDENTIFICATION_TYPE_ARG_KEY", "");
    }

    /**
     * Order matters: documentTypeHelper must exist before the dialog and the type lookup, and the
     * fields must be filled before the validity checks, which read field text rather than the
     * arguments.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        documentTypeHelper = new DocumentTypes();
        createDocumentTypeDialog();
        fullNameField.setText(getFullName());
        identificationNumberField.setText(getIdentificationNumber());
        phoneNumberField.setText(getCellPhoneNumber());
        // An unknown or missing type falls back to the helper's default type.
        identificationTypeInput.setText(resolveIdentificationType());
        boolean identificationValid = isIdentificationNumberValid();
        boolean fullNameValid = hasFullName();
        // Both prefilled values valid means nothing to ask, so the whole container is hidden;
        // hasVisibleInputs then returns false.
        if (identificationValid && fullNameValid) {
            containerView.setVisibility(View.GONE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            // Only the failing fields' labels are shown. For example, a valid name with a blank
            // identification shows just the identification label.
            fullNameLabel.setVisibility(fullNameValid ? View.GONE : View.VISIBLE);
            identificationNumberLabel.setVisibility(identificationValid ? View.GONE : View.VISIBLE);
            if (!identificationValid) {
                // The filters are attached only when the identification needs editing. Setting the
                // text again passes the prefilled value through them: "12.345.678" becomes
                // "12345678", and the result is then cut to the maximum length.
                identificationNumberField.setFilters(new InputFilter[]{identificationFilter, new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_characters_identification))});
                identificationNumberField.setText(getIdentificationNumber());
            }
        }
    }

    private boolean hasFullName() {
        return !StringUtils.isBlank(fullNameField.getText().toString());
    }

    /**
     * All three must hold: text not blank, length within the configured maximum, and the whole
     * string matching the regex resource, since Pattern.matches anchors both ends.
     */
    private boolean isIdentificationNumberValid() {
        String text = identificationNumberField.getText().toString();
        return !StringUtils.isBlank(text)
                && text.length() <= getResources().getInteger(R.integer.max_characters_identification)
                && Pattern.matches(getString(R.string.identification_number_regex), text);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView and before onActivityCreated, which is where the argument
        // getters are first used.
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payer_info, container, false);
        containerView = view.findViewById(R.id.payerInfoContainer);
        identificationTypeInput = (EditText) view.findViewById(R.id.editTextIdentificationType);
        identificationTypeInput.setOnClickListener(showDialogListener);
        fullNameField = (PersonalField) view.findViewById(R.id.editTextFullName);
        fullNameLabel = (FloatLabelLayout) view.findViewById(R.id.labelFullName);
        identificationNumberField = (PersonalField) view.findViewById(R.id.editTextIdentificationNumber);
        identificationNumberLabel = (FloatLabelLayout) view.findViewById(R.id.labelIdentificationNumber);
        phoneNumberField = (PersonalField) view.findViewById(R.id.editTextPhoneNumber);
        return view;
    }

    /**
     * Both fields are checked even if the first fails, so each invalid field gets its error.
     * setError(null) clears an error left from an earlier submit.
     */
    private boolean validateFields() {
        boolean formValid = true;

        if (fullNameField.isValid() && hasFullName()) {
            fullNameField.setError(null);
        } else {
            fullNameField.setError(getString(R.string.invalid_field));
            formValid = false;
        }

        if (identificationNumberField.isValid() && isIdentificationNumberValid()) {
            identificationNumberField.setError(null);
        } else {
            identificationNumberField.setError(getString(R.string.invalid_field));
            formValid = false;
        }

        return formValid;
    }

    void setListener(PayerInfoListener listener) {
        this.listener = listener;
    }

    ResultListener getSubmitListener() {
        return submitListener;
    }

    /**
     * Values are trimmed before they are reported. With no listener set, the outcome of validation
     * is not reported anywhere.
     */
    private void submit() {
        if (validateFields()) {
            String fullName = fullNameField.getText().toString().trim();
            String identificationNumber = identificationNumberField.getText().toString().trim();
            String identificationType = identificationTypeInput.getText().toString().trim();
            String cellPhone = phoneNumberField.getText().toString().trim();
            if (listener != null) {
                listener.onPayerInfoValid(fullName, identificationNumber, identificationType, cellPhone);
            }
        } else {
            if (listener != null) {
                listener.onPayerInfoInvalid();
            }
        }
    }

    /**
     * Needs getActivity and documentTypeHelper, so it only runs from onActivityCreated.
     */
    private void createDocumentTypeDialog() {
        documentTypeDialog = new BottomDialog.BottomDialogBuilder(getActivity())
                .setTitle(R.string.bottom_dialog_document_type_title)
                .setItems(documentTypeHelper.getTypes())
                .setOnItemClickListener(itemClickListener)
                .build();
    }


    private void selectDocumentType(int position) {
        String type = documentTypeHelper.getType(position);
        identificationTypeInput.setText(type);
    }

    private String resolveIdentificationType() {
        String type = getIdentificationType();
        if (!documentTypeHelper.isValidType(type)) {
            type = documentTypeHelper.getDefaultType();
        }
        return type;
    }

    /**
     * The name gets focus before the identification. Nothing happens when the container is hidden.
     */
    public void focusFirstInvalidField() {
        if (isContainerVisible()) {
            if (isFullNameVisible()) {
                fullNameField.requestFocus();
            } else if (isIdentificationVisible()){
                identificationNumberField.requestFocus();
            }
        }
    }

    /**
     * True when the container is visible and at least one field label is shown. The parent's
     * canLeavePayerInfo returns the negation.
     */
    public boolean hasVisibleInputs() {
        return isContainerVisible() && (isFullNameVisible() || isIdentificationVisible());
    }

    private boolean isContainerVisible() {
        return containerView.getVisibility() == View.VISIBLE;
    }

    private boolean isIdentificationVisible() {
        return identificationNumberLabel.getVisibility() == View.VISIBLE;
    }

    private boolean isFullNameVisible() {
        return fullNameLabel.getVisibility() == View.VISIBLE;
    }


    /**
     * Implemented by the parent, which records the payer data on valid and clears its submitted
     * flag on invalid.
     */
    interface PayerInfoListener {
        void onPayerInfoValid(String name, String identificationNumber,String identificationType, String cellPhoneNumber);

        void onPayerInfoInvalid();
    }
}
