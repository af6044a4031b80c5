/*
 * Describes one edition on a shelf: titles, cover images, URLs for the package, the PDF and a
 * trial, store product ids, and sizes. There is only a no-argument constructor and getters, so the
 * values can only be filled in reflectively, for example by a JSON deserializer. With such a
 * deserializer, renaming a field changes which key it is read from.
 */
package com.dalsaria.abaker.model;

public class MagazineShelfModel {

    private String name;
    private String title;
    private String info;
    private String description;
    private String date;
    private String cover;
    private String bigCover;
    private int editionType;
    private String url;
    private String url_pdf;
    private String url_trial;
    private String google_product_id;
    private String product_id;
    private int packageSize;
    private int pdfSize;

    /**
     * Needed for reflective construction, since no other constructor exists.
     */
    public MagazineShelfModel() {
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getCover() {
        return cover;
    }

    public String getBigCover() {
        return bigCover;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_pdf() {
        return url_pdf;
    }

    public String getUrl_trial() {
        return url_trial;
    }

    public int getEditionType() {
        return editionType;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getGoogle_product_id() {
        return google_product_id;
    }

    public int getPackageSize() {
        return packageSize;
    }

    public int getPdfSize() {
        return pdfSize;
    }


}
