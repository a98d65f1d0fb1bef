/* Stand-in for the Getui push SDK's Tag (a named tag of a client), which no registry serves. */
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
