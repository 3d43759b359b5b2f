package cn.norvemex.purchase.domain;

/**
 * 视频留言 response; no caller reads a member.
 */
public class ShipinLiuyanData {
}
