/*
 * Plain holder of three strings, each null until set; the setters accept any value unchecked.
 */
package com.pribeno.optimizer.clean.mod.promo;

/**
 * An app that a card promotes: its name, package and the source tag put into the store referrer.
 */
public class AppPromotion {
    private String source;
    private String name;
    private String packageName;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
