/*
 * Holds banner data as two lists of strings, imgs and tips.
 */
package com.team.kaidb.customview;

import java.util.List;

/**
 * 轮播
 */
public class BannerModel {
    public List<String> imgs;
    public List<String> tips;

}
