/*
 * Pairs one match with a recommend list, both typed as CardCityInfo. Either can be null when
 * unset, and toString prints them through CardCityInfo.toString and List.toString.
 */
package com.ixlerel.weather.city.bean;

import java.util.List;

public class SearchResult {
    private CardCityInfo match;
    private List<CardCityInfo> recommend;

    public CardCityInfo getMatch() {
        return match;
    }

    public List<CardCityInfo> getRecommend() {
        return recommend;
    }

    public void setMatch(CardCityInfo match) {
        this.match = match;
    }

    public void setRecommend(List<CardCityInfo> recommend) {
        this.recommend = recommend;
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "match=" + match +
                ", recommend=" + recommend +
                '}';
    }
}
