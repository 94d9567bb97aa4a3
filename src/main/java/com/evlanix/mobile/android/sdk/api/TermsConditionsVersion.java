/*
 * One version of a terms and conditions document: its type, its version string and its related
 * links, with a lookup for the link of a given relation.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;
import java.util.List;

public class TermsConditionsVersion implements Serializable {
    private static final long serialVersionUID = 4462011238346739112L;

    private TermsConditionsType termsAndCoditionsType;
    private String version;
    private List<Link> links;

    public TermsConditionsType getTermsAndCoditionsType() {
        return termsAndCoditionsType;
    }

    public String getVersion() {
        return version;
    }

    public void setTermsAndCoditionsType(TermsConditionsType termsAndCoditionsType) {
        this.termsAndCoditionsType = termsAndCoditionsType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * Returns the first link whose relation equals rel, so in [self, prev, prev] asking for prev
     * gives the first prev. Null links, an empty list, a null rel or no match all give null.
     */
    public Link getLinkRel(final Link.Rel rel) {
        Link selectedLink = null;
        if (links != null && !links.isEmpty() && rel != null) {
            for (final Link link:links) {
                if(link.getRel() != null && rel.equals(link.getRel())) {
                    selectedLink = link;
                    break;
                }
            }
        }
        return selectedLink;
    }
}
