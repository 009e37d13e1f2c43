/*
 * Mutable holder for an image's source URL string and a needBitmap flag; neither value is
 * validated.
 */
package cn.beltafen.util.domain;

/**
 * 商品图片：原图地址
 */
public class ImageResource {
	private boolean needBitmap;
	private String orginUrl;

	public void setNeedBitmap(boolean needBitmap) {
		this.needBitmap = needBitmap;
	}

	public String getOrginUrl() {
		return orginUrl;
	}

	public void setOrginUrl(String orginUrl) {
		this.orginUrl = orginUrl;
	}
}
