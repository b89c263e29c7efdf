/*
 * Plain bean for one region node: code, name, level and a list of child nodes, which together form
 * a tree from provinces through cities to districts. It has only getters and setters, and children
 * stays null until it is set.
 */
package com.braneza.gzyeshop.fragment;

import java.util.List;

/** One entry of city_list.json: a province (level 1), city (level 2) or district (level 3). */
public class B01_City_List_Item {

    private String code;
    private String name;
    private int level;
    private List<B01_City_List_Item> children;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<B01_City_List_Item> getChildren() {
        return children;
    }

    public void setChildren(List<B01_City_List_Item> children) {
        this.children = children;
    }
}
