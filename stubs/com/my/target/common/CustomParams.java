// Stand-in for the myTarget SDK (com.my.target.common), written for this project's adapter: not the real SDK.
package com.my.target.common;

public class CustomParams {
    private int age;
    private int gender = -1;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
