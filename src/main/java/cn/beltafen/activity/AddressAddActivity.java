/*
 * Form for creating or editing a shipping address. onResume reads the application's shared data:
 * an address being edited, stored as JSON under "backStr", or a province, city and area picked on
 * AddressAreaActivity. It then requests the province list. MyAddressHandler fills the province
 * spinner and selects the province found in the displayed region name; each province selection
 * fetches its cities, and the city reply selects the matching city. region_id is updated through
 * all of these steps and is posted with the form fields to the add or edit endpoint. Network
 * callbacks only forward the raw reply to the handler as code 1, 103 or 104, so parsing and view
 * updates happen on the handler's thread.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.beltafen.R;
import cn.beltafen.util.ShowToastUtil;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddressAddActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private Button backBtn;
	private Activity activity;
	private FinalHttp http;
	/**
	 * 0 means a new address. A nonzero id, taken from the edited address JSON, selects the edit
	 * endpoint and is sent as addr_id.
	 */
	private int addr_id=0;
	private TextView area_region;
	private Button button;
	private ProgressDialog dialog;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private EditText area_region_street;
	private EditText area_region_consignee;
	private EditText area_region_phone_mobile;
	private EditText area_regin_telephone;
	private EditText area_region_postcode;
	/**
	 * Region sent on submit. It is overwritten in turn by onResume, province selection, city
	 * selection and the city reply, so the last of these to run decides the value.
	 */
	private int region_id=0;
	private List<String> provinceList;
	private List<String> cityList;
	private JSONArray provinceArray;
	private JSONArray cityArray;
	private MyAddressHandler mhandler;
	ArrayAdapter<String> provinceAdapter;
	ArrayAdapter<String> cityAdapter;
	/**
	 * Only read from shared data and handed back to the area screen. The province spinner does not
	 * change it.
	 */
	private int provinceId=0;
	/**
	 * Province name followed by city name, for example "P1C1". It is matched against spinner items
	 * to preselect them.
	 */
	private String area_region_name=null;
	/**
	 * Set in handler case 1 by removing the matched province name from area_region_name, for
	 * example "P1C1" minus "P1" gives "C1".
	 */
	private String area_city_name=null;
	private int area_region_id=0;//所显示地区（area_region_name）的地区id，可能是城市下的区
	/**
	 * JSON of the address being edited. Once it is set, onResume does not read it from shared data
	 * again.
	 */
	private String backStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_add);
		activity=this;
		application.getQueueInstance().put(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移界面
		http=new FinalHttp();
		mhandler= new MyAddressHandler();
		provinceList = new ArrayList<String>();
		cityList = new ArrayList<String>();
		provinceArray = new JSONArray();
		cityArray = new JSONArray();
		provinceAdapter= new ArrayAdapter<String>(this,R.layout.first_spinner_item,provinceList);
		cityAdapter=new ArrayAdapter<String>(this,R.layout.first_spinner_item,cityList);
		provinceAdapter.setDropDownViewResource(R.layout.myspinner);
		cityAdapter.setDropDownViewResource(R.layout.myspinner);
		//返回按钮
		backBtn = (Button) findViewById(R.id.left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		//标题
		title = (TextView) findViewById(R.id.title_view);
		title.setText("新增收获地址");
		title.setVisibility(View.VISIBLE);
		provinceSpinner=(Spinner) findViewById(R.id.proviceSpinner);
		citySpinner=(Spinner) findViewById(R.id.citySpinner);
		
		// Index 0 of each list is a placeholder, so province data sits at spinner position minus
		// one.
		provinceList.add("选择省份");
		cityList.add("选择城市");
		provinceSpinner.setAdapter(provinceAdapter);
		citySpinner.setAdapter(cityAdapter);
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//列表第一项是"选择省份"，数据下标需减一
				if(provinceArray.size()!=0&&position>0)
				region_id=provinceArray.getJSONObject(position-1).getIntValue("region_id");
				// When the selected province plus area_city_name rebuilds the displayed name, the
				// displayed region id is kept, since it may be finer than a province. For example
				// "P1"+"C1" equals "P1C1". A null area_city_name yields "P1null", which never
				// matches.
				if(area_region_id!=0&&(provinceSpinner.getSelectedItem()+area_city_name).equals(area_region_name))
					region_id=area_region_id;//所显示地区的省份：保留所显示地区
				if(provinceSpinner.getSelectedItem().toString().equals("选择省份"))
				{
					// The placeholder is selected, so the city spinner is disabled and reset to
					// its own placeholder.
					citySpinner.setClickable(false);
					cityList.clear();
					cityList.add("选择城市");
					cityAdapter.notifyDataSetChanged();
				}else{
					citySpinner.setClickable(true);
					int index=provinceSpinner.getSelectedItemPosition();
					// The request uses the selected province's region_id. The field provinceId is
					// left unchanged.
					int provinceId=provinceArray.getJSONObject(index-1).getIntValue("region_id");
					String cityURL="http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id="+provinceId;
					Log.i("TAG", "cityURL-->"+cityURL);
					http.get(cityURL, new GetCityCallBack());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Skipped until a city reply has loaded data, so position indexes cityArray rather
				// than the placeholder.
				if(cityArray.size()!=0&&cityList.get(0)!="选择城市")
				{
					region_id=cityRegionId(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		area_region=(TextView) findViewById(R.id.area_region);
		area_region.setOnClickListener(this);
		area_region_street=(EditText) findViewById(R.id.area_region_street);
		area_region_consignee =(EditText) findViewById(R.id.area_region_consignee);
		area_region_phone_mobile=(EditText) findViewById(R.id.area_region_cell_phone);
		area_regin_telephone=(EditText) findViewById(R.id.area_region_phone);
		area_region_postcode=(EditText) findViewById(R.id.area_region_postcode);
		button=(Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}
	/**
	 * Runs the reply parsing on the thread it was created on. Code 1 is the province list, 103 the
	 * save result and 104 the city list.
	 */
	class MyAddressHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str=(String) msg.obj;
			switch(msg.what){
			case 1:
				JSONObject jsonObj=JSON.parseObject(str);
				// ret 3 is treated as success, with data being an array of objects that carry
				// region_id and region_name.
				if(jsonObj.getIntValue("ret")==3){
					provinceArray=jsonObj.getJSONArray("data");
					for (int i = 0; i < provinceArray.size(); i++) {
						// Names are appended after the placeholder that onResume put back, keeping
						// position and data index one apart.
						provinceList.add(String.valueOf(provinceArray.getJSONObject(i).getString("region_name")));
					}
					if(area_region_name!=null){
						// Every province name contained in area_region_name is selected in turn,
						// so the last match wins. setSelection fires onItemSelected, which fetches
						// that province's cities.
						for (int i = 0; i < provinceList.size(); i++) {
							if(area_region_name.contains(provinceList.get(i))){
								provinceSpinner.setSelection(i);
								area_city_name=area_region_name.replace(provinceSpinner.getSelectedItem().toString(), "");
							}
						}
					}
					provinceAdapter.notifyDataSetChanged();
				}
				break;
			case 103:
				// The dialog was shown by the submit click. It is closed before the reply code is
				// examined.
				dialog.dismiss();
				// The reply is a bare code string: "10" or "11" closes the screen, and other codes
				// map to field-specific toasts.
				if(str.equals("10")||str.equals("11")){
					ShowToastUtil.showToast(activity, "操作成功");
					finish();
				}else{
					if(str.equals("1")){
						ShowToastUtil.showToast(activity, "电话号码不正确");
					}else if(str.equals("4")){
						ShowToastUtil.showToast(activity, "收货人不能为空");
					}else if(str.equals("5")){
						ShowToastUtil.showToast(activity, "地址不能为空");
					}else if(str.equals("6")||str.equals("2")){
						ShowToastUtil.showToast(activity, "手机号码不正确");
					}else {
						ShowToastUtil.showToast(activity, "操作失败");
					}
				}
				
				break;
			case 104:
				JSONObject cityjsonObj=JSON.parseObject(str);
				if(cityjsonObj.getIntValue("ret")==3){
					cityArray=cityjsonObj.getJSONArray("data");
					// Unlike the province list, the city list has no placeholder after a
					// successful reply, so positions index cityArray directly.
					cityList.clear();
					for (int i = 0; i < cityArray.size(); i++) {
						cityList.add(String.valueOf(cityArray.getJSONObject(i).getString("region_name")));
					}
					// Preselects the city named in area_city_name, which case 1 derived from the
					// displayed region.
					if(area_city_name!=null){
						for (int i = 0; i < cityList.size(); i++) {
							if(cityList.get(i).equals(area_city_name)){
								citySpinner.setSelection(i);
							}
						}
					}
					// The selected position may still come from the previous, longer list, so it
					// is clamped to the new size. For example, position 8 with 3 new cities gives
					// index 2.
					region_id=cityRegionId(Math.min(citySpinner.getSelectedItemPosition(),cityArray.size()-1));
					cityAdapter.notifyDataSetChanged();
				}else if(cityjsonObj.getIntValue("ret")==2){
					cityArray=new JSONArray();//该省没有城市：不留上一省份的城市
					cityList.clear();
					cityList.add("没有城市");
					cityAdapter.notifyDataSetChanged();
					citySpinner.setClickable(false);
				}
			default:
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Holds whatever the previous screen or AddressAreaActivity stored.
		Map<String, Object> shareData= application.getShareData();
		if(!Utils.isEmpty(shareData)){
			if(backStr==null&&shareData.containsKey("backStr")){//所编辑的地址只在打开时填入
				backStr=(String) shareData.get("backStr");
				if(!Utils.isEmpty(backStr)){
					JSONObject addressObj=JSON.parseObject(backStr);
					area_region_name=addressObj.getString("region_name");
					area_region.setText(area_region_name);
					Log.i("TAG", "area_region--->"+addressObj.getString("region_name"));
					addr_id=addressObj.getIntValue("addr_id");
					area_region_street.setText(addressObj.getString("address"));
					area_region_consignee.setText(addressObj.getString("consignee"));
					area_region_phone_mobile.setText(addressObj.getString("phone_mob"));
					area_regin_telephone.setText(addressObj.getString("phone_tel"));
					area_region_postcode.setText(addressObj.getString("zipcode"));
					// Both start as the edited address's region, so the spinners keep it while its
					// province and city are matched.
					region_id=area_region_id=addressObj.getIntValue("region_id");
				}
			}
		}
		if(!Utils.isEmpty(shareData)){
			String areaText="";
			// areaText joins province, city and area names in that order for display.
			if(shareData.containsKey("province")){
				areaText+=String.valueOf(shareData.get("province"));
				Log.i("TAG", "areaText1--->"+areaText);
			}
			if(shareData.containsKey("provinceId")){
				provinceId=(Integer) shareData.get("provinceId");
			}
			if(shareData.containsKey("city")){
				areaText+=String.valueOf(shareData.get("city"));
				area_region.setText(areaText);
			}
			if(shareData.containsKey("area")){
				areaText+=String.valueOf(shareData.get("area"));
				Log.i("TAG", "areaText2--->"+areaText);
				area_region.setText(areaText);
			}
			if(shareData.containsKey("cityId")){
				region_id=(Integer) shareData.get("cityId");
			}if(shareData.containsKey("areaId")){
				region_id=(Integer) shareData.get("areaId");
			}
			if(shareData.containsKey("cityId")){//选取的地区：省份、城市下拉框随之选中（见case 1、104）
				// For example, province "P1", city "C1" and areaId 57 give region_id 57 and
				// area_region_name "P1C1". Handler cases 1 and 104 then select P1 and C1 while
				// keeping 57.
				area_region_id=region_id;
				area_region_name=String.valueOf(shareData.get("province"))+shareData.get("city");
			}
		}
		
		// onResume runs again after returning from the area screen. Without this reset, the
		// province names would be appended a second time.
		provinceList.clear();
		provinceList.add("选择省份");
		String provinceURL="http://shop.example/mobile/index.php?app=mobile&act=get_area_list&parent_id=2";
		Log.i("TAG", "provinceURL-->"+provinceURL);
		http.get(provinceURL, new GetProvinceCallBack());
	}
	//所选城市即所显示地区的城市时取所显示地区，否则取该城市
	private int cityRegionId(int position){
		// area_region_id 0 means no displayed region. position must be valid for both cityList and
		// cityArray, which share order after a successful city reply.
		if(area_region_id!=0&&cityList.get(position).equals(area_city_name))
			return area_region_id;
		return cityArray.getJSONObject(position).getIntValue("region_id");
	}
	/**
	 * Forwards the province reply as code 1. A failure only shows a toast, leaving the list at its
	 * placeholder.
	 */
	class GetProvinceCallBack extends AjaxCallBack<String>{
		@Override
		public void onStart() {
			super.onStart();
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Message msg=Message.obtain();
			msg.what=1;
			msg.obj=t;
			mhandler.sendMessage(msg);
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ShowToastUtil.showToast(activity, "获取省份失败");
		}
	}
	/**
	 * Forwards the city reply as code 104.
	 */
	class GetCityCallBack extends AjaxCallBack<String>{
		@Override
		public void onStart() {
			super.onStart();
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Message msg=Message.obtain();
			msg.what=104;
			msg.obj=t;
			mhandler.sendMessage(msg);
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ShowToastUtil.showToast(activity, "获取城市失败");
		}
	}
	/**
	 * Forwards the save reply as code 103. On failure the dialog is dismissed here, because the
	 * handler never sees the reply.
	 */
	class AddressAddCallBack extends AjaxCallBack<String>{
		@Override
		public void onStart() {
			super.onStart();
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Message msg=Message.obtain();
			msg.what=103;
			msg.obj=t;
			mhandler.sendMessage(msg);
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			ShowToastUtil.showToast(activity, "保存失败");
			dialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.area_region:
			// Passes the current region, province id and edited address to the area screen. Shared
			// data is only replaced when at least one of these is set.
			Map<String, Object> shareData=new HashMap<String, Object>();
			if(region_id!=0){
				 shareData.put("region_id",region_id);
			}
			if(provinceId!=0){
				shareData.put("provinceId",provinceId);
			}
			if(!Utils.isEmpty(backStr)){
				shareData.put("backStr",backStr);
			}
			if(shareData.size()!=0){
				application.setShareData(shareData);
			}
			Intent intent=new Intent();
			intent.setClass(this, AddressAreaActivity.class);
			startActivity(intent);
			break;
		case R.id.button:
			// A province is required, while the city may be left blank.
			if(provinceSpinner.getSelectedItem().toString().equals("选择省份")){
				ShowToastUtil.showToast(this, "请选择省份");
			}else{
				String cityName=citySpinner.getSelectedItem().toString();
				// Placeholder or notice text is sent as an empty city, so regionName is just the
				// province.
				if(cityName.equals("选择城市")||cityName.equals("没有城市"))
					cityName="";//提示文字不是地区名
				String regionName=provinceSpinner.getSelectedItem().toString()+cityName;
				String address=String.valueOf(area_region_street.getText());
				String consignee=String.valueOf(area_region_consignee.getText());
				String phoneMob=String.valueOf(area_region_phone_mobile.getText());
				String telephone=String.valueOf(area_regin_telephone.getText());
				String postCode=String.valueOf(area_region_postcode.getText());
				// The dialog stays up until handler case 103 or the failure callback dismisses it.
				dialog = ProgressDialog.show(activity, "提示", "数据提交中...");
				AjaxParams params = new AjaxParams();
				params.put("user_id", UserInfo.getInstance().getUserId());
				params.put("consignee", consignee);
				params.put("region_name", regionName);
				params.put("address",address);
				params.put("zipcode",postCode);
				params.put("phone_mob",phoneMob);
				params.put("phone_tel",telephone);
				params.put("region_id", String.valueOf(region_id));
				// Adding or editing is chosen only by addr_id, which was set from the edited
				// address in onResume.
				if(addr_id==0){
					http.post("http://shop.example/mobile/index.php?app=mobile&act=address_add",params,new AddressAddCallBack());
				}else{
					params.put("addr_id",String.valueOf(addr_id));
					http.post("http://shop.example/mobile/index.php?app=mobile&act=edit_address",params,new AddressAddCallBack());
				}
			}
			break;
		default:
			break;
		}
	}
}
