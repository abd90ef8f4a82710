/*
 * Holds a user's profile as thirteen plain text fields, each read and written through its own
 * getter and setter with no checks, conversion or derived values. Every field starts null and
 * keeps whatever reference was last set. Numbers such as the birthday parts and price stay as
 * strings, so a caller doing arithmetic or comparison must parse them and handle null or
 * non-numeric text itself. UserInfoModel carries one of these as its profile.
 */
package com.weltavia.linker.model;

public class ProfileModel {
    private String gender;
    /**
     * The date of birth is split across birthday_year, birthday_month and birthday_day. Nothing
     * here joins them or checks that they form a real date, so a caller may see any mix of set and
     * null parts.
     */
    private String birthday_year;
    private String birthday_month;
    private String birthday_day;
    private String country;
    private String signature;
    private String introduce;
    private String status;
    private String pronunciation;
    /**
     * Price is text, not a number, so a value such as "12.5" must be parsed before use; sorting
     * these strings gives text order, where "9" comes after "10".
     */
    private String price;
    private String video_introduce;
    private String education_experience;
    private String teaching_experience;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday_year() {
        return birthday_year;
    }

    public void setBirthday_year(String birthday_year) {
        this.birthday_year = birthday_year;
    }

    public String getBirthday_month() {
        return birthday_month;
    }

    public void setBirthday_month(String birthday_month) {
        this.birthday_month = birthday_month;
    }

    public String getBirthday_day() {
        return birthday_day;
    }

    public void setBirthday_day(String birthday_day) {
        this.birthday_day = birthday_day;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVideo_introduce() {
        return video_introduce;
    }

    public void setVideo_introduce(String video_introduce) {
        this.video_introduce = video_introduce;
    }

    public String getEducation_experience() {
        return education_experience;
    }

    public void setEducation_experience(String education_experience) {
        this.education_experience = education_experience;
    }

    public String getTeaching_experience() {
        return teaching_experience;
    }

    public void setTeaching_experience(String teaching_experience) {
        this.teaching_experience = teaching_experience;
    }
}
