/*
 * Base fragment that gives empty FragementInterface hooks, plus two nested helpers that wrap
 * shared layout pieces. TopBase looks up a title bar's left, center and right slots and a
 * dismissable message strip by id once, then shows, labels and wires them; getTitle keeps one
 * TopBase per root view. BottomBase binds three tab buttons and can highlight one from a 1-based
 * position. By default it returns the clicked tab's 0-based index as the activity result and
 * finishes the activity. onDetach clears the support fragment's child manager by reflection.
 */
package com.tornerio.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerio.ui.R;
import com.syvatec.client.vo.TipMessage;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public abstract class BaseFragement extends Fragment implements FragementInterface{
	
	private BaseInferface baseInferface;
	private TopBase topBase;

	/**
	 * onRefresh, onShow and onHiden do nothing here; subclasses override the ones they need.
	 */
	@Override
	public void onRefresh(Message msg) {
		
	}
	@Override
	public void onShow() {
		
	}
	@Override
	public void onHiden() {
		
	}
	
	public boolean onCreateApplicationDialog() {
		return true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(baseInferface!=null){
			this.baseInferface.removeFragement(this);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// False reports the key as not handled.
		return false;
	}

	/**
	 * The wrapper is built from the view passed in. Later calls return that same wrapper
	 * for the same view, and build a new one for a different view.
	 */
	public TopBase getTitle(View view){
		if(topBase==null||topBase.mBaseView!=view){
			topBase=new TopBase(view);
		}
		return topBase;
	}
	
	/**
	 * Each view is found once under mBaseView at construction. If a layout lacks an id, that field
	 * is null and the matching setter throws NullPointerException.
	 */
	public static class TopBase{
		 /**
		  * getTitle compares this by identity to decide whether to reuse the wrapper.
		  */
		 public View mBaseView;
		 private LinearLayout top_left,top_right,top_center;
		 private ImageView right_img,left_img;
		 private TextView right_text,left_text,center_text;
		 private int mBgColor;
		 private TipMessage mTipMessage;
		 /**
		  * The message strip starts disabled, so addMessage does nothing until
		  * setMessageEnable(true).
		  */
		 private boolean mMsgEnable=false;
		 private RelativeLayout top_title;
		 /**
		  * These equal the slot container ids, so a shared click listener can tell which slot
		  * fired; getLeftViewID and its siblings return the same values.
		  */
		 public static final int left_view=R.id.top_left;
		 public static final int center_view=R.id.top_center;
		 public static final int right_view=R.id.top_right;
		 private RelativeLayout msg_rl;
		 private TextView msg_tv;
		 private ImageView msg_ico_img;
		 private ImageView msg_close_img;
		public TopBase( View base) {
			mBaseView=base;
			initView();
		}
		public void initView() {
			top_title=(RelativeLayout)mBaseView.findViewById(R.id.top_title);
			top_left=(LinearLayout)mBaseView.findViewById(R.id.top_left);
			top_center=(LinearLayout)mBaseView.findViewById(R.id.top_center);
			top_right=(LinearLayout)mBaseView.findViewById(R.id.top_right);
			left_img=(ImageView)mBaseView.findViewById(R.id.left_img);
			left_text=(TextView)mBaseView.findViewById(R.id.left_text);
			right_img=(ImageView)mBaseView.findViewById(R.id.right_img);
			right_text=(TextView)mBaseView.findViewById(R.id.right_text);
			center_text=(TextView)mBaseView.findViewById(R.id.center_text);
			msg_rl=(RelativeLayout)mBaseView.findViewById(R.id.msg_rl);
			msg_tv=(TextView)mBaseView.findViewById(R.id.msg_tv);
			msg_ico_img=(ImageView)mBaseView.findViewById(R.id.msg_ico_img);
			msg_close_img=(ImageView)mBaseView.findViewById(R.id.msg_close_img);
		}
		
		public void setMessageEnable(boolean enable){
			mMsgEnable=enable;
		}
		
		public boolean getMessageEnable(){
			return mMsgEnable;
		}
		/**
		 * Builds a TipMessage record, then shows the strip. An ico of 0 hides the icon view. A
		 * null clickListener leaves any listener set on the strip earlier. The close button is
		 * always reset to the default listener, which undoes an earlier setClose.
		 */
		public void addMessage(int ico,String message,OnClickListener clickListener){
			if(!mMsgEnable)
				return;
			mTipMessage=new TipMessage();
			mTipMessage.setTipIco(ico);
			mTipMessage.setTipClickListener(clickListener);
			mTipMessage.setTipClose(R.drawable.close);
			mTipMessage.setTipMessage(message);
			mTipMessage.setTipCloseClickListener(closeClickListener);
			if(clickListener!=null){
				msg_rl.setOnClickListener(clickListener);
			}
			msg_rl.setVisibility(View.VISIBLE);
			msg_close_img.setOnClickListener(closeClickListener);
			if(ico==0){
				msg_ico_img.setVisibility(View.GONE);
			}else{
				msg_ico_img.setVisibility(View.VISIBLE);
				msg_ico_img.setImageResource(ico);
			}
			msg_tv.setText(message);
			
		}
		/**
		 * Hides the strip only when the clicked view has the msg_close_img id, which is the only
		 * view it is attached to.
		 */
		View.OnClickListener closeClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.msg_close_img:
					dissMessage();
					break;

				default:
					break;
				}
				
			}
		};
		/**
		 * The enabled flag is untouched, so the next addMessage shows the strip again.
		 */
		public void dissMessage(){
			msg_rl.setVisibility(View.GONE);
			mTipMessage=null;
		}
		
		/**
		 * Replaces the close button's listener, so the default hide behaviour is lost unless the
		 * new listener calls dissMessage. A null listener makes the button do nothing. The stored
		 * record changes only while a message is current.
		 */
		public void setClose(int close_ico,OnClickListener mOnClickListener){
			msg_close_img.setImageResource(close_ico);
			if(mTipMessage!=null){
				mTipMessage.setTipClose(close_ico);
				if(mOnClickListener!=null)
					mTipMessage.setTipClickListener(mOnClickListener);
				else
					mTipMessage.setTipClickListener(mOnClickListener);
			}
			msg_close_img.setOnClickListener(mOnClickListener);
		}
		 /**
		  * Color.parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
		  * IllegalArgumentException on an unknown string. The color fills the whole root view, not
		  * just the title bar.
		  */
		 public void setBgColor(String color){
			 mBgColor=Color.parseColor(color);
			 mBaseView.setBackgroundColor(mBgColor);
		 }
		 /**
		  * 函数功能描述:设置Center的是否可见
		  * @param visible 可见与不可见 有Viewk可见值
		  */
		 public void setCenterVisivilite(int visible){
			 top_center.setVisibility(visible);
		 }
		 
		 public int getCenterVisivilite(){
			 return top_center.getVisibility();
		 }
		 
		 public void setLeftVisivilite(int visible){
			 top_left.setVisibility(visible);
		 }
		 
		 public int getLeftVisivilite(){
			 return top_left.getVisibility();
		 }
		 
		 public void setRightVisivilite(int visible){
			 top_right.setVisibility(visible);
		 }
		 
		 public int getRightVisivilite(){
			 return top_right.getVisibility();
		 }


		public LinearLayout getTop_left() {
			return top_left;
		}


		public LinearLayout getTop_right() {
			return top_right;
		}


		public LinearLayout getTop_center() {
			return top_center;
		}
		/**
		 * Takes a resource id, while setTitleColor takes an ARGB int; both also force the bar
		 * visible.
		 */
		public void setTitleColorResource(int color){
			top_title.setBackgroundResource(color);
			top_title.setVisibility(View.VISIBLE);
		}
		public void setTitleColor(int color){
			top_title.setBackgroundColor(color);
			top_title.setVisibility(View.VISIBLE);
		}
		
		
		/**
		 * A null listener keeps the slot's previous click listener; the slot is always made
		 * visible.
		 */
		public void setLeftTitle(int drawable,String text,OnClickListener onClickListener){
			left_img.setImageResource(drawable);
			left_text.setText(text);
			if(onClickListener!=null){
				top_left.setOnClickListener(onClickListener);
			}
			top_left.setVisibility(View.VISIBLE);
		}
		public static final int getLeftViewID(){
			return R.id.top_left;
		}
		public static final int getCenterViewID(){
			return R.id.top_center;
		}
		public static final int getRightViewID(){
			return R.id.top_right;
		}
		
		public void setRightTitle(int drawable,String text,OnClickListener onClickListener){
			right_img.setImageResource(drawable);
			right_text.setText(text);
			if(onClickListener!=null){
				top_right.setOnClickListener(onClickListener);
			}
			top_right.setVisibility(View.VISIBLE);
		}
		
		/**
		 * The center slot has text only; as on the sides, a null listener keeps the previous one.
		 */
		public void setCenterTitle(String text,OnClickListener onClickListener){
			top_center.setVisibility(View.VISIBLE);
			center_text.setText(text);
			if(onClickListener!=null){
				top_center.setOnClickListener(onClickListener);
			}
		}
		
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's private mChildFragmentManager so a later attach starts
		// without the old child manager. If the field doesn't exist in the library in use, the
		// exception is swallowed and nothing changes.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// ignored
		} catch (IllegalAccessException e) {
			// ignored
		}
	}
	
	/**
	 * Wraps a three-button tab bar. The selection highlight is applied once at construction and
	 * never cleared.
	 */
	public static class BottomBase{
		 public static final int Btn1 =R.id.tab1;
		 public static final int Btn2 =R.id.tab2;
		 public static final int Btn3 =R.id.tab3;
		 private View mBaseView;
		 private Button tab1,tab2,tab3;
		 /**
		  * 0不显示任何，默认不显示任何
		  */
		 public  int position=-1;
		 /**
		  * The default value of -1 also shows no highlight, because setSelection ignores values of
		  * 0 or less.
		  */
		 public BottomBase( View base, Activity activity ,int position) {
				mBaseView=base;
				this.activity=activity;
				this.position=position;
				initView();
				initEvent();
			}
		 
		 public BottomBase( View base, Activity activity ,int position,OnClickListener onClickListener) {
				mBaseView=base;
				this.activity=activity;
				this.onClickListener=onClickListener;
				this.position=position;
				initView();
				initEvent();
			}
		 Activity activity;

		 private void initView() {
			tab1=(Button)mBaseView.findViewById(R.id.tab1);
			tab2=(Button)mBaseView.findViewById(R.id.tab2);
			tab3=(Button)mBaseView.findViewById(R.id.tab3);
			// Positions 1 to 3 are highlighted; for example, 2 gives tab2 the icon2_selected
			// background. Zero, values above 3 and negatives highlight nothing.
			if(position==0||position>3){
				
			}else{
				setSelection(position);
			}
			
		}
		/**
		 * Changes only the chosen tab's background and resets none of the others. The range check
		 * lets 4 through, but no case handles it.
		 */
		private void setSelection(int position) {
			if(position>4 ||position<=0){
				
			}else{
				
					switch (position) {
					case 1:
						tab1.setBackgroundResource(R.drawable.icon1_selected);
						break;
					case 2:
						tab2.setBackgroundResource(R.drawable.icon2_selected);
						break;
					case 3:
						tab3.setBackgroundResource(R.drawable.icon3_selected);
						break;
					
					default:
						break;
					}
				
				
			}
		}
		/**
		 * The field initializer runs before the constructor body, so this exists when initEvent
		 * reads it. Clicks on tabs 1 to 3 send 0, 1 or 2 with result code 200. Any other id still
		 * finishes the activity, with no extra. This listener needs a non-null activity.
		 */
		OnClickListener  clickListener=new OnClickListener() {
			
				@Override
				public void onClick(View v) {
						Intent mIntent = new Intent();
						switch (v.getId()) {
						case R.id.tab1:
							mIntent.putExtra("click_bottom_position", 0);
							break;
						case R.id.tab2:
							mIntent.putExtra("click_bottom_position", 1);
							break;
						case R.id.tab3:
							mIntent.putExtra("click_bottom_position", 2);
							break;
						default:
							break;
						}
						activity.setResult(200, mIntent);
						activity.finish();
				}
			};
			/**
			 * Reassigning this after construction does not rebind the buttons, since initEvent
			 * runs only once.
			 */
			public OnClickListener onClickListener;
		private void initEvent() {
			// A null listener, or the three-argument constructor, falls back to the default
			// finish-with-result listener.
			if(onClickListener==null)onClickListener=clickListener;
			tab1.setOnClickListener(onClickListener);
			tab2.setOnClickListener(onClickListener);
			tab3.setOnClickListener(onClickListener);
		}
		/**
		 * 函数功能描述：是否可以点击
		 * @param enable
		 */
		public void setEnable(boolean enable){
			// Covers the container and all three buttons.
			mBaseView.setEnabled(enable);
			tab1.setEnabled(enable);
			tab2.setEnabled(enable);
			tab3.setEnabled(enable);
			
			
		}
		
	}
	
	
}
