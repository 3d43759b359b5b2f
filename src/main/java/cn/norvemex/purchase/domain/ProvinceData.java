package cn.norvemex.purchase.domain;

/**
 * 省市数据 (city list kept by MyApplication); no caller reads a member.
 */
public class ProvinceData {
}
