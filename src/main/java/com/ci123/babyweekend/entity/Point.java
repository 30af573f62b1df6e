/*
 * A serializable map location whose fields are set directly. name and address are optional, and
 * the no-argument constructor leaves the position at 0, 0.
 */
package com.ci123.babyweekend.entity;

import java.io.Serializable;

/**
 * 地图上的一个位置：x 为经度，y 为纬度，可带名称和地址
 */
public class Point implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 经度
     */
    public double x;
    /**
     * 纬度
     */
    public double y;
    public String name;
    public String address;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point{x=" + x + ", y=" + y + ", name=" + name + ", address=" + address + "}";
    }
}
