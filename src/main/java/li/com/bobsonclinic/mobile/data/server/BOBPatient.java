/*
 * Holds one patient's details: name, birthday, a sex code, contact numbers, address and several
 * identifiers. Contact data appears twice, as flat Mobile and HomePhone strings and as a nested
 * phoneData. The address also appears twice, as DisplayAddress text and as a nested addressData.
 * Nothing here keeps the two forms in step, so each setter changes only the field it names. Both
 * nested types are inner, non-static classes, so creating one needs an enclosing BOBPatient.
 */
package li.com.bobsonclinic.mobile.data.server;

public class BOBPatient {
    private String Name;
    private String Birthday;
    /**
     * Stored as a plain int code. A new instance starts at 0, while every String field starts as
     * null until its setter runs.
     */
    private int Sex;
    private String Mobile;
    private String HomePhone;

    /**
     * Free text kept apart from the structured Address below; updating one leaves the other
     * unchanged.
     */
    private String DisplayAddress;
    private String Id;
    private String Clinic;
    private String CId;
    private String Kcstmr;

    /**
     * The getters return the nested objects themselves, not copies, so a change made through
     * getPhone().setMobile(...) is seen by this patient.
     */
    private phoneData Phone;
    private addressData Address;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getHomePhone() {
        return HomePhone;
    }

    public void setHomePhone(String homePhone) {
        HomePhone = homePhone;
    }

    public String getDisplayAddress() {
        return DisplayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        DisplayAddress = displayAddress;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getClinic() {
        return Clinic;
    }

    public void setClinic(String clinic) {
        Clinic = clinic;
    }

    public String getCId() {
        return CId;
    }

    public void setCId(String CId) {
        this.CId = CId;
    }

    public String getKcstmr() {
        return Kcstmr;
    }

    public void setKcstmr(String kcstmr) {
        Kcstmr = kcstmr;
    }

    public phoneData getPhone() {
        return Phone;
    }

    public void setPhone(phoneData phone) {
        Phone = phone;
    }

    public addressData getAddress() {
        return Address;
    }

    public void setAddress(addressData address) {
        Address = address;
    }

    /**
     * Splits home and company numbers into area and number parts, and adds a mobile number that is
     * separate from the outer Mobile field.
     */
    public class phoneData {
        private String Mobile;
        private String PhoneAreaCompany;
        private String PhoneCompany;
        private String PhoneHome;
        private String PhoneHomeArea;

        public String getPhoneHomeArea() {
            return PhoneHomeArea;
        }

        public void setPhoneHomeArea(String phoneHomeArea) {
            PhoneHomeArea = phoneHomeArea;
        }
        public String getPhoneHome() {
            return PhoneHome;
        }

        public void setPhoneHome(String phoneHome) {
            PhoneHome = phoneHome;
        }

        public String getPhoneCompany() {
            return PhoneCompany;
        }

        public void setPhoneCompany(String phoneCompany) {
            PhoneCompany = phoneCompany;
        }

        public String getPhoneAreaCompany() {
            return PhoneAreaCompany;
        }

        public void setPhoneAreaCompany(String phoneAreaCompany) {
            PhoneAreaCompany = phoneAreaCompany;
        }

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }
    }

    /**
     * Structured address parts: zip code, city, area and doorplate. No method here joins them into
     * DisplayAddress.
     */
    public class addressData {
        private String ZipCode;
        private String Doorplate;
        private String City;
        private String Area;

        public String getZipCode() {
            return ZipCode;
        }

        public void setZipCode(String zipCode) {
            ZipCode = zipCode;
        }

        public String getDoorplate() {
            return Doorplate;
        }

        public void setDoorplate(String doorplate) {
            Doorplate = doorplate;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        public String getArea() {
            return Area;
        }

        public void setArea(String area) {
            Area = area;
        }
    }
}
