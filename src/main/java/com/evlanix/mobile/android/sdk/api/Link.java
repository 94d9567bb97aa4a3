/*
 * Link made of an href and a relation, with no setters; withRel and withSelfRel return new Link
 * instances instead of changing this one.
 */
package com.evlanix.mobile.android.sdk.api;

import java.io.Serializable;

public class Link implements Serializable {

    private static final long serialVersionUID = 2858463933600878159L;

    private String href;
    private Rel rel;

    /**
     * Sets the relation to self by default.
     */
    public Link(String href) {
        this(href, Rel.self);
    }

    public Link(String href, Rel rel) {
        this.href = href;
        this.rel = rel;
    }

    protected Link() {
        // can be used when subclassing..
    }

    public String getHref() {
        return href;
    }

    public Rel getRel() {
        return rel;
    }

    /**
     * Keeps the same href, so a link at "/a" with rel next gives a new "/a" link, and the original
     * keeps its relation.
     */
    public Link withRel(Rel rel) {
        return new Link(this.href, rel);
    }

    public Link withSelfRel() {
        return withRel(Rel.self);
    }

    public enum Rel {
        self, first, prev, next, last;
    }

}
