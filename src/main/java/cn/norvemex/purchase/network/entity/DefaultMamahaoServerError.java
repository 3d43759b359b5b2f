package cn.norvemex.purchase.network.entity;

/**
 * The server error type the requests use when the caller names none.
 */
public class DefaultMamahaoServerError extends MamaHaoServerError {
}
