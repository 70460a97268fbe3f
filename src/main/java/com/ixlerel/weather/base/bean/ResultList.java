package com.ixlerel.weather.base.bean;

import java.util.List;

/**
 * A "data" body that holds its items under "list".
 */
public class ResultList<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
