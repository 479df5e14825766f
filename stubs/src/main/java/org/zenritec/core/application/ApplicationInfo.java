/* Stand-in for the maker's library (org.zenritec.core): the application's name and group. */
package org.zenritec.core.application;

public class ApplicationInfo {

    private String name;
    private String group;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
