package cn.norvemex.purchase.network.entity;

/**
 * A refusal sent by the server; msg is its message for the user.
 */
public class MamaHaoServerError {
	public String msg;
}
