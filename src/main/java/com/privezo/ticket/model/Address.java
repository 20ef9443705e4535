package com.privezo.ticket.model;

/**
 * Delivery address of a user: the picked region parts with their ids, and the receiver's name,
 * phone and street address. "country" is the county part of the region.
 */
public class Address {
    private String address;
    private String city;
    private Long cityId;
    private String country;
    private Long countryId;
    private String name;
    private String province;
    private Long provinceId;
    private String street;
    private Long streetId;
    private String tel;

    public String getAddress() {
        return this.address;
    }

    public String getCity() {
        return this.city;
    }

    public Long getCityId() {
        return this.cityId;
    }

    public String getCountry() {
        return this.country;
    }

    public Long getCountryId() {
        return this.countryId;
    }

    public String getName() {
        return this.name;
    }

    public String getProvince() {
        return this.province;
    }

    public Long getProvinceId() {
        return this.provinceId;
    }

    public String getStreet() {
        return this.street;
    }

    public Long getStreetId() {
        return this.streetId;
    }

    public String getTel() {
        return this.tel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetId(Long streetId) {
        this.streetId = streetId;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
