/*
 * Holds a clinic's name, codes, contact details, notes and shop address, filled either through
 * setters or from a JSON object. The JsonObject constructor copies twelve string keys into the
 * fields, and the JsonElement constructor unwraps its argument and passes it on. getStoreUrl falls
 * back to a number picked from the name when no shop address was given. fetchAll only hands its
 * callback to API.shared().requestHospitals, which delivers the list.
 */
package li.com.bobsonclinic.mobile.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.util.JsonUtil;

public class BOBHospital {
    private String name;
    private String permission_id;
    private String vcode;
    private String Chinno;
    private String phone;
    private String webUrl;
    private String registerNote;
    private String firstRegisterNote;
    private String statusNote;
    private String hospitalId;
    private String nickName;
    private String storeUrl;

    public String getName() {
        return name;
    }

    /**
     * Removes every occurrence of a fixed suffix substring from name, because String.replace
     * replaces all matches. name must be non-null.
     */
    public String getShortName () {
        return name.replace("婦產科診所", "");
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermission_id() {
        return permission_id;
    }

    public void setPermission_id(String permission_id) {
        this.permission_id = permission_id;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public String getChinno() {
        return Chinno;
    }

    public void setChinno(String chinno) {
        Chinno = chinno;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegisterNote() {
        return registerNote;
    }

    public String getFirstRegisterNote() {
        return firstRegisterNote;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getStatusNote() {
        return statusNote;
    }

    /**
     * storeUrl must be non-null here, since isEmpty is called on it, and the no-arg constructor
     * leaves it null until setStoreUrl runs. A non-empty value wins. Otherwise name is tested
     * against eight fixed substrings in order, and the first match picks center 1 to 8, so a name
     * that holds both the first and the fourth substrings gets 1. No match returns an empty
     * string.
     */
    public String getStoreUrl() {
        if (!storeUrl.isEmpty()) {
            return storeUrl;
        }
        if (this.name.contains("榜生")) {
            return String.format("https://shop.example/?center=%d", 1);
        }

        if (this.name.contains("曜生")) {
            return String.format("https://shop.example/?center=%d", 2);
        }

        if (this.name.contains("宥生")) {
            return String.format("https://shop.example/?center=%d", 3);
        }

        if (this.name.contains("宥宥")) {
            return String.format("https://shop.example/?center=%d", 4);
        }

        if (this.name.contains("蕙生")) {
            return String.format("https://shop.example/?center=%d", 5);
        }

        if (this.name.contains("菡生")) {
            return String.format("https://shop.example/?center=%d", 6);
        }

        if (this.name.contains("馨生")) {
            return String.format("https://shop.example/?center=%d", 7);
        }

        if (this.name.contains("育禾")) {
            return String.format("https://shop.example/?center=%d", 8);
        }

        return "";
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public BOBHospital() {

    }

    public BOBHospital(JsonElement jsonElement) {
        // getAsJsonObject throws if the element is not a JSON object.
        this(jsonElement.getAsJsonObject());
    }

    public BOBHospital(JsonObject jsonObject) {
        name = JsonUtil.getAsString(jsonObject, "name");
        permission_id = JsonUtil.getAsString(jsonObject, "permission_id");
        vcode = JsonUtil.getAsString(jsonObject, "vcode");
        // The JSON key is spelled CHinno, with a capital H, unlike the field.
        Chinno = JsonUtil.getAsString(jsonObject, "CHinno");
        phone = JsonUtil.getAsString(jsonObject, "phone");

        webUrl = JsonUtil.getAsString(jsonObject, "web_url");
        registerNote = JsonUtil.getAsString(jsonObject, "register_note");
        firstRegisterNote = JsonUtil.getAsString(jsonObject, "first_register_note");
        statusNote = JsonUtil.getAsString(jsonObject, "clinic_status_note");
        hospitalId = JsonUtil.getAsString(jsonObject, "hospital_id");
        nickName = JsonUtil.getAsString(jsonObject, "nickname");
        storeUrl = JsonUtil.getAsString(jsonObject, "shop_url");
    }

    public static void fetchAll(OnListCallback<BOBHospital> callback) {
        API.shared().requestHospitals(callback);
    }
}
