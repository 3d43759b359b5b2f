package cn.norvemex.purchase.domain;

/**
 * 广告 (GuanggaoData's value); no caller reads a member.
 */
public class GG {
}
