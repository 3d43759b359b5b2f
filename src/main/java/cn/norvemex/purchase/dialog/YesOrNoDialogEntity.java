package cn.norvemex.purchase.dialog;

/**
 * Texts of a YesOrNoDialog: the message and the two button texts (an empty one hides its button).
 * BaofenDialog reads message as its image URL.
 */
public class YesOrNoDialogEntity {
	public final String message;
	public final String cancelText;
	public final String okText;

	public YesOrNoDialogEntity(String message, String cancelText, String okText) {
		this.message = message;
		this.cancelText = cancelText;
		this.okText = okText;
	}
}
