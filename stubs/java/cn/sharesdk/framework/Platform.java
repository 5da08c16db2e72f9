/* Stand-in for ShareSDK (cn.sharesdk.*): a share target. Sharing is not rebuilt:
 * share(params) reports success to the PlatformActionListener at once, with the shared fields. */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	/** What to share: title, text, url, image path and the kind of share. */
	public static class ShareParams {
		private HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}
	}

	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		// Never calls onError or onCancel, unlike ShareSDK, where a failed or cancelled share
		// reaches those callbacks.
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.params));
	}
}
