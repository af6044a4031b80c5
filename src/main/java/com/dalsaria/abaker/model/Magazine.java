package com.dalsaria.abaker.model;

import java.util.Date;

/**
 * An edition on the shelf, built from its shelf entry by MagazineUtils.buildMagazine.
 */
public class Magazine {

    private String name;
    private String title;
    private String info;
    private String description;
    private String date;
    private Date publishDate;
    private int size;
    private String cover;
    private String url;
    private String urlTrial;
    private boolean standalone;
    private String productId;
    private String urlPdf;
    private int editionType;
    private Integer packageSize;
    private Integer pdfSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlTrial() {
        return urlTrial;
    }

    public void setUrlTrial(String urlTrial) {
        this.urlTrial = urlTrial;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUrlPdf() {
        return urlPdf;
    }

    public void setUrlPdf(String urlPdf) {
        this.urlPdf = urlPdf;
    }

    public int getEditionType() {
        return editionType;
    }

    public void setEditionType(int editionType) {
        this.editionType = editionType;
    }

    public Integer getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(Integer packageSize) {
        this.packageSize = packageSize;
    }

    public Integer getPdfSize() {
        return pdfSize;
    }

    public void setPdfSize(Integer pdfSize) {
        this.pdfSize = pdfSize;
    }
}
