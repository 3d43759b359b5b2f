package cn.norvemex.purchase.network;

/**
 * Tag of a queued request: the caller's request id, and whether a failure is reported to the user
 * by the base screen (handleSimpleRes).
 */
public class ReqTag {
	private final int reqId;
	private final boolean handleSimpleRes;

	private ReqTag(int reqId, boolean handleSimpleRes) {
		this.reqId = reqId;
		this.handleSimpleRes = handleSimpleRes;
	}

	public int getReqId() {
		return reqId;
	}

	public boolean isHandleSimpleRes() {
		return handleSimpleRes;
	}

	public static class Builder {
		private boolean handleSimpleRes;

		public Builder handleSimpleRes(boolean handleSimpleRes) {
			this.handleSimpleRes = handleSimpleRes;
			return this;
		}

		public ReqTag build(int reqId) {
			return new ReqTag(reqId, handleSimpleRes);
		}
	}
}
