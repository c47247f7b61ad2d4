/*
 * Plain mutable holder for a bind source, a nickname and an integer state, each read and written
 * through its own getter and setter.
 */
package com.belrelix.commonlibrary.model;

public class Threepartusers {

    private String bind_source;
    private String nick_name;
    private int state;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getBind_source() {
        return bind_source;
    }

    public void setBind_source(String bind_source) {
        this.bind_source = bind_source;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Prints all three fields and wraps the strings in single quotes, so a null string field
     * appears as 'null'.
     */
    @Override
    public String toString() {
        return "Threepartusers{" +
                "bind_source='" + bind_source + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", state=" + state +
                '}';
    }

}
