/*
 * Runs the user's profile screen. It shows an avatar loaded from a file in external storage, whose
 * name is kept under "tempName" in the "temp" preferences, and sends taps on its rows and buttons
 * to other screens, to tabs of JdscActivity.tabHost, or to logout. Tapping the avatar opens a
 * popup whose two items start the gallery or the camera, both with request code CROP.
 * onActivityResult then passes the image to the crop action with CROP_PICTURE. The cropped bitmap
 * is shown and, when it arrives as an extra, written to a new file whose name replaces "tempName".
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.ImageTools;
import cn.beltafen.util.domain.UserInfo;
import cn.beltafen.view.SelectPicPopupWindow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户个人中心活动类
 */
public class ManagerActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageView userImage;// 用户头像
	private Button titleRightButton;
	private TextView titleText;// 标题
	/**
	 * The same object as this; used as the Context of the cart tab's Intent.
	 */
	private Activity activity;
	/* 选取或拍摄头像后的请求码 */
	private static final int CROP = 2;
	/* 请求裁剪的标识码 */
	private static final int CROP_PICTURE = 3;
    private Button loginoutBtn; //退出登陆按钮
	private RelativeLayout shopCartView;//购物车布局
	private RelativeLayout my_orders;//我的订单布局
	private RelativeLayout my_collect;//我的收藏
	private RelativeLayout addressView;//地址管理页面
	
	/**
	 * Created anew on each avatar tap in onClick, and itemsOnClick dismisses it, so itemsOnClick
	 * must only run while a window created there is showing.
	 */
	private SelectPicPopupWindow menuWindow;
	
	   //为弹出窗口实现监听类
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The popup is dismissed first, so it is gone before the camera or gallery screen
			// starts.
			menuWindow.dismiss();//关闭弹窗
			switch (v.getId()) {
			case R.id.btn_take_photo:
				DoTakePicture();//调用拍照程序
				break;
			case R.id.btn_pick_photo:
				DoChoosePicture();//调用打开相册程序
				break;
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		activity = this;
		// Adds this activity to the queue held by application.
		application.getQueueInstance().put(this);
		titleText = (TextView) findViewById(R.id.title_view);
		titleText.setText("个人中心");
		titleText.setVisibility(View.VISIBLE);
		
		my_orders=(RelativeLayout)findViewById(R.id.order_view);
		my_orders.setOnClickListener(this);
		
		my_collect=(RelativeLayout)findViewById(R.id.favorite_view);
		my_collect.setOnClickListener(this);
		
		addressView=(RelativeLayout)findViewById(R.id.address_view);
		addressView.setOnClickListener(this);
	
		shopCartView = (RelativeLayout) findViewById(R.id.shop_cart_view);
		shopCartView.setOnClickListener(this);
	
		userImage = (ImageView) findViewById(R.id.userimageView);
		userImage.setOnClickListener(this);
		
		titleRightButton = (Button) findViewById(R.id.right_btn);
		titleRightButton.setText("注销");
		// The title's right button is labelled for logout but hidden; logout is offered through
		// loginoutBtn instead.
		titleRightButton.setVisibility(View.GONE);
		titleRightButton.setOnClickListener(this);
		
		loginoutBtn=(Button)findViewById(R.id.loginout_btn);		
		loginoutBtn.setVisibility(View.VISIBLE);
		loginoutBtn.setOnClickListener(this);
		// Runs last because it writes into userImage, which must already be found.
		GetPicture();//获取用户头像
	}
	
	public  void GetPicture()
    {
        //获取保存到本地的图片的名称 
		SharedPreferences sharePreferences = this.getSharedPreferences("temp", Context.MODE_PRIVATE);
		// An empty name means no avatar was saved, and the layout's default image stays.
		String Picture = sharePreferences.getString("tempName", "");
		if(!Picture.equals(""))
		{
	        ContentResolver resolver = getContentResolver();
	        File file = Environment.getExternalStorageDirectory(); 
	        File ff = new File(file, Picture); 
	        Uri originalUri = Uri.fromFile(ff);
	        if (originalUri != null) 
	        {
	            try {
	                // Decodes the whole stored file; if it was deleted, the exception is logged
	                // and the avatar is left unchanged.
	                Bitmap mphoto = MediaStore.Images.Media.getBitmap(resolver, originalUri);
	                if (mphoto != null) 
	                {
	                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                    mphoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	                    userImage.setImageBitmap(mphoto);
	                }
	
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
		}
     }

	@Override
	public void onClick(View view) {
		// A static field of JdscActivity, read on every click; it must already be set before this
		// screen receives taps.
		TabHost tab = JdscActivity.tabHost;
		switch (view.getId()) {
		case R.id.right_btn:			
			// Clears the login fields of the shared UserInfo, then opens LoginActivity with
			// FromDetail set to false.
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			Intent intentLogin = new Intent();
			Bundle bundleright = new Bundle();
			bundleright.putBoolean("FromDetail", false);
			intentLogin.putExtras(bundleright);
			intentLogin.setClass(ManagerActivity.this, LoginActivity.class);
			startActivity(intentLogin);
			break;
		case R.id.userimageView:
			menuWindow = new SelectPicPopupWindow(ManagerActivity.this, itemsOnClick);
			// Anchored to the bottom centre of the managerLayout view.
			menuWindow.showAtLocation((View) this.findViewById(R.id.managerLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;		
		case R.id.shop_cart_view:
			// Switches to the tab tagged "car"; only where there is none yet is it added first.
			tab.setCurrentTabByTag("car");
			// Selecting an unknown tag leaves the current tab unchanged, which is why the tag is
			// checked. On the first tap the check finds another tab, so "car" is added and
			// selected; on later taps the first call already succeeds.
			if (!"car".equals(tab.getCurrentTabTag())) {
				tab.addTab(tab.newTabSpec("car").setIndicator("car")
			    .setContent(new Intent(activity, CarActivity.class)));
				tab.setCurrentTabByTag("car");
			}
			break;
		case R.id.favorite_view:
			Intent intentFavorite = new Intent();
			intentFavorite.setClass(ManagerActivity.this, FavoriteActivity.class);
			startActivity(intentFavorite);
			break;
		case R.id.order_view:
			Intent intent = new Intent();
			intent.setClass(ManagerActivity.this, OrderActivity.class);
			startActivity(intent);
			break;
		case R.id.address_view:
			Intent intentAddressManager = new Intent();
			intentAddressManager.setClass(ManagerActivity.this, AddressManagerActivity.class);
			startActivity(intentAddressManager);
			break;
		case R.id.loginout_btn:
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			// 清除商品数量，重新开始计数
			JdscActivity.mRadioButton.invisibleNum();
			// Unlike the right_btn branch, no LoginActivity is started; the host simply switches
			// to the tab tagged "login".
			tab.setCurrentTabByTag("login");
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    	//  结果成功时候
        if(resultCode == RESULT_OK)
        {

        	// The gallery and the camera both request with CROP, so that case handles either source.
        	switch (requestCode) 
	        {
		    	// Non-null data carries the gallery's Uri. Null data is treated as a camera
		    	// result, and the Uri is rebuilt from the "tempName" file that DoTakePicture
		    	// committed before launching the camera.
		    	case CROP:
	    				Uri uri = null;
	    				if(data!=null)//判断是否有数据返回
	    				{
		    				uri = data.getData();//使用ACTION_GET_CONTENT
	    				}else
	    				{	    					
	    					SharedPreferences sharePreferences = this.getSharedPreferences("temp", Context.MODE_WORLD_WRITEABLE);
	    					String Picture = sharePreferences.getString("tempName", "");
	    			        File f = new File(Environment.getExternalStorageDirectory(), Picture);
	    			        uri = Uri.fromFile(f);//使用ACTION_IMAGE_CAPTURE,则从temp取出uri
	    				}
	    				//开始裁剪照片
	    				cropImage(uri, 70,70, CROP_PICTURE);//裁剪图片
	    			break;
		    	// First tries to decode a file at the returned Uri's path. If that gives nothing,
		    	// it falls back to the bitmap in the "data" extra that cropImage requested with
		    	// return-data. Only that fallback bitmap is saved to a local file.
		    	case CROP_PICTURE:
		    		Bitmap photo_2=null;
		            //获取裁剪后的图片，并显示出来
		            Uri uri_2= data.getData();  
		            if (uri_2 != null) 
		            {  
		            	photo_2=BitmapFactory.decodeFile(uri_2.getPath());  
		            }  
		            if (photo_2== null) 
		            {  
		                Bundle extra = data.getExtras();  
		                if (extra != null) 
		                {  
		                	photo_2= (Bitmap)extra.get("data");
		                	SavePicInLocal(photo_2);
		                }  
		            } 
	                userImage.setImageBitmap(photo_2);
		    		break;  
		    	default : break;
	        }
        }
    }
	
	//- 打开相册
	public void DoChoosePicture() 
	{
		// The chosen image's Uri comes back in data.getData(), which is handled by the CROP
		// branch.
		Intent openAlbumIntent = new Intent( Intent.ACTION_GET_CONTENT ); 
		openAlbumIntent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*" ); 
		startActivityForResult( openAlbumIntent, CROP );
	}
	
	//- 拍照: 设置拍照之后的保存路径
	public void DoTakePicture() 
	{
	    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	    SharedPreferences sharePreferences = this.getSharedPreferences("temp", Context.MODE_PRIVATE);
        // Asks ImageTools to remove the previous avatar file before a new name replaces it in the
        // preferences.
        ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), sharePreferences.getString("tempName", ""));
		// The name is the digits of System.currentTimeMillis followed by ".jpg".
		String Picture = System.currentTimeMillis() + ".jpg";
		Editor shareEditor = sharePreferences.edit();
        shareEditor.putString("tempName", Picture);
        // commit writes synchronously, so the name is stored before the camera starts and before
        // onActivityResult reads it back.
        shareEditor.commit();
	    File file = Environment.getExternalStorageDirectory(); 
	    File ff = new File(file, Picture); 
        Uri uri = Uri.fromFile(ff);
        // The camera writes to this file, and the CROP branch rebuilds the same path when no data
        // is returned.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
	    startActivityForResult(openCameraIntent, CROP); 
	}	
	//- 剪切图片
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);// 输出图片大小
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // With return-data the crop result includes the bitmap in the "data" extra, which the
        // CROP_PICTURE branch reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
	}
	
	//- 把用户选择的图片存储在外部存储根目录，并记录文件名
    private void SavePicInLocal(Bitmap bitmap) 
    {
    	ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
    	FileOutputStream fos = null;
		try {  
			baos = new ByteArrayOutputStream();
			// Encodes at full JPEG quality (100) into memory before any file is opened.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photodata = baos.toByteArray();
			SharedPreferences sharePreferences = this.getSharedPreferences("temp", Context.MODE_PRIVATE);
	        // The old file is removed and the new name committed before the write, so if the write
	        // throws, the preference already names the new file.
	        ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), sharePreferences.getString("tempName", ""));
			String Picture = System.currentTimeMillis() + ".jpg";
			Editor shareEditor = sharePreferences.edit();
	        shareEditor.putString("tempName", Picture);
	        shareEditor.commit();
			File file = Environment.getExternalStorageDirectory();
			File ff = new File(file, Picture); 
			fos = new FileOutputStream(ff);
			bos = new BufferedOutputStream(fos); 
			bos.write(photodata);   
		} catch (Exception e) {  
			e.printStackTrace();  
		} finally  
		{  
			if (baos != null) 
			{ 
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}  
			}  
			// Closing the buffered stream flushes its buffer into fos first; fos is closed after
			// it, and closing an already closed stream again is harmless.
			if (bos != null) 
			{  
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}    
			}
			if(fos != null)
			{
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}  				
			}
		} 
    } 
}
