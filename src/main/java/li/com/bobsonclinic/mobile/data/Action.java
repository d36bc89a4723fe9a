/*
 * Holds a menu entry made of a numeric id, a title, a subtitle and a drawable icon, and builds the
 * two fixed menus. getActions returns sixteen entries. getActions2 returns eleven of them in the
 * same relative order and leaves out ids 8, 9, 16, 13 and 6. Each call builds a new list, so a
 * caller may change the list it gets.
 */
package li.com.bobsonclinic.mobile.data;

import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.R;

public class Action {
    public Integer getId() {
        return id;
    }

    private Integer id;

    public String getName() {
        return name;
    }

    private String name;

    public String getSubName() {
        return subName;
    }

    private String subName;

    public Integer getIcon() {
        return icon;
    }

    private Integer icon;

    /**
     * Fields are set only here and have no setters, so an Action does not change after it is
     * built.
     */
    public Action(Integer id, String name, String subName, Integer icon) {
        this.id = id;
        this.name = name;
        this.subName = subName;
        this.icon = icon;
    }

    /**
     * Ids are neither in order nor contiguous (10, 8, 1, 9, ...), so code that picks an entry must
     * match on getId rather than on list position. Every subName here is empty.
     */
    public static List<Action> getActions() {
        List<Action> actions = new ArrayList<>();
        actions.add(new Action(10, "檢查報告", "", R.drawable.btn_menu_6));
        actions.add(new Action(8, "超音波直播", "", R.drawable.btn_menu_2));
        actions.add(new Action(1, "看診進度", "", R.drawable.btn_menu_1));
        actions.add(new Action(9, "超音波紀錄", "", R.drawable.btn_menu_4));
        actions.add(new Action(4, "查詢掛號", "", R.drawable.btn_menu_3));
        actions.add(new Action(16, "4D寶寶", "", R.drawable.btn_menu_17));
        actions.add(new Action(3, "門診掛號", "", R.drawable.btn_menu_5));
        actions.add(new Action(13, "寶寶專區", "", R.drawable.btn_menu_8));
        actions.add(new Action(21, "使用者資料", "", R.drawable.btn_menu_19));
        actions.add(new Action(5, "醫療團隊", "", R.drawable.btn_menu_7));
        actions.add(new Action(7, "關於我們", "", R.drawable.btn_menu_11));
        actions.add(new Action(6, "雙親教室", "", R.drawable.btn_menu_10));
        actions.add(new Action(11, "最新消息", "", R.drawable.btn_menu_12));
        actions.add(new Action(12, "交通資訊", "", R.drawable.btn_menu_9));
        actions.add(new Action(15, "修改密碼", "", R.drawable.btn_menu_15));
        actions.add(new Action(14, "粉絲專頁", "", R.drawable.btn_menu_13));
        return actions;
    }

    /**
     * Uses the same id, title and icon pairs as getActions, but an entry added to one list is not
     * added to the other.
     */
    public static List<Action> getActions2() {
        List<Action> actions = new ArrayList<>();
        actions.add(new Action(10, "檢查報告", "", R.drawable.btn_menu_6));
        actions.add(new Action(1, "看診進度", "", R.drawable.btn_menu_1));
        actions.add(new Action(4, "查詢掛號", "", R.drawable.btn_menu_3));
        actions.add(new Action(3, "門診掛號", "", R.drawable.btn_menu_5));
        actions.add(new Action(21, "使用者資料", "", R.drawable.btn_menu_19));
        actions.add(new Action(5, "醫療團隊", "", R.drawable.btn_menu_7));
        actions.add(new Action(7, "關於我們", "", R.drawable.btn_menu_11));
        actions.add(new Action(11, "最新消息", "", R.drawable.btn_menu_12));
        actions.add(new Action(12, "交通資訊", "", R.drawable.btn_menu_9));
        actions.add(new Action(15, "修改密碼", "", R.drawable.btn_menu_15));
        actions.add(new Action(14, "粉絲專頁", "", R.drawable.btn_menu_13));
        return actions;
    }
}
