/*
 * Builds the fixed catalogue of selectable camera filters as one static array. Each entry pairs an
 * icon asset path under filter/filter_icon, a display label and the filter class to instantiate
 * for that choice. Every class listed except the first is a GPUImageLookUpFilter subclass in this
 * package that only supplies its own lookup image path.
 */
package com.alibaba.android.luffy.biz.effectcamera.filter;

import com.alibaba.android.luffy.biz.effectcamera.bean.FilterItem;

public class FilterResConfig {
    /**
     * The first entry carries a null class, so code reading this array must handle a null filter
     * type. The other 23 entries are in display order and each names a distinct class.
     */
    public static final FilterItem[] res = new FilterItem[]{
            new FilterItem<>("filter/filter_icon/yuantu_icon.png", "原图", null),
            new FilterItem<>("filter/filter_icon/senxi_icon.png", "森系", GPUImageSenXiFilter.class),
            new FilterItem<>("filter/filter_icon/hongrun_icon.png", "红润", GPUImageHongRunFilter.class),
            new FilterItem<>("filter/filter_icon/tianmi_icon.png", "甜蜜", GPUImageTianMiFilter.class),
            new FilterItem<>("filter/filter_icon/yangguang_icon.png", "阳光", GPUImageYangGuangFilter.class),
            new FilterItem<>("filter/filter_icon/chuxia_icon.png", "初夏", GPUImageChuXiaFilter.class),
            new FilterItem<>("filter/filter_icon/baixi_icon.png", "白皙", GPUImageBaiXiFilter.class),
            new FilterItem<>("filter/filter_icon/jiaopian_icon.png", "胶片", GPUImageJiaoPianFilter.class),
            new FilterItem<>("filter/filter_icon/fugu_icon.png", "复古", GPUImageFuGuFilter.class),
            new FilterItem<>("filter/filter_icon/hongbei_icon.png", "烘焙", GPUImageHongBeiFilter.class),
            new FilterItem<>("filter/filter_icon/zhikao_icon.png", "炙烤", GPUImageZhiKaoFilter.class),
            new FilterItem<>("filter/filter_icon/xiannen_icon.png", "鲜嫩", GPUImageXianNenFilter.class),
            new FilterItem<>("filter/filter_icon/shuangkou_icon.png", "爽口", GPUImageShuangKouFilter.class),
            new FilterItem<>("filter/filter_icon/qinglang_icon.png", "晴朗", GPUImageQingLangFilter.class),
            new FilterItem<>("filter/filter_icon/weilan_icon.png", "蔚蓝", GPUImageWeiLanFilter.class),
            new FilterItem<>("filter/filter_icon/fushi_icon.png", "富士", GPUImageFuShiFilter.class),
            new FilterItem<>("filter/filter_icon/jiedao_icon.png", "街道", GPUImageJieDaoFilter.class),
            new FilterItem<>("filter/filter_icon/guangze_icon.png", "光泽", GPUImageGuangZeFilter.class),
            new FilterItem<>("filter/filter_icon/huopo_icon.png", "活泼", GPUImageHuoPoFilter.class),
            new FilterItem<>("filter/filter_icon/zhiqi_icon.png", "稚气", GPUImageZhiQiFilter.class),
            new FilterItem<>("filter/filter_icon/jiling_icon.png", "机灵", GPUImageJiLingFilter.class),
            new FilterItem<>("filter/filter_icon/zhengqi_icon.png", "蒸汽", GPUImageZhengQiFilter.class),
            new FilterItem<>("filter/filter_icon/relang_icon.png", "热浪", GPUImageReLangFilter.class),
            new FilterItem<>("filter/filter_icon/huiyi_icon.png", "回忆", GPUImageHuiYiFilter.class),
    };
}
