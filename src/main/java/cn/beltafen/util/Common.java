/*
 * Static fields shared between screens, such as the chosen color and size on the detail page. The
 * values last for the whole process and any screen can overwrite them.
 */
package cn.beltafen.util;

import cn.beltafen.util.domain.ImageResource;
import cn.beltafen.view.MyTextView;

import java.util.List;

/**
 * 页面之间共享的数据
 */
public class Common {
	/** 当前分类ID */
	public static String PUBLIC_ID;
	/** 优惠分类ID */
	public static String PUBLIC_ID_SPECIAL;
	/** 商品详情的颜色、尺码选项 */
	public static List<MyTextView> colorList;
	public static List<MyTextView> sizeList;
	/** 选中的颜色、尺码 */
	public static String colorText;
	public static String sizeText;
	/** 商品详情的图片 */
	public static List<ImageResource> GoodsImages;
}
