/*
 * Builds and shows one Android Dialog at a time: a confirm dialog built from the dialog layout
 * with a title, a message and two buttons, a loading dialog, or a view the caller supplies.
 * instance keeps one static object and closes the previous object's dialog before replacing it.
 * The setters store texts, listeners, the animation and the cancel flags, and they return the
 * object for chaining. Every show path ends in create, which closes any existing dialog, builds a
 * new one with the dialog style and applies the stored flags and dismiss listener. Settings must
 * be made before show, because they are read only when the dialog is built.
 */
package com.tornerio.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tornerio.ui.R;

public class DialogUtils {
	private static DialogUtils dialogUtils;
	private Dialog dialog;
	/**
	 * Ids of the two buttons that the layout inflated by initView must contain; initView looks
	 * them up with these values.
	 */
	public final static int OK = R.id.ok;
	public final static int CANCLE = R.id.cancle;
	private View view;
	private Button btn_ok, btn_cancle;
	private TextView tv_title, tv_message;
	private android.content.DialogInterface.OnDismissListener dismissListener; // 监听
	/**
	 * Window animation resource; 0 keeps the style's default, because create applies only non-zero
	 * values.
	 */
	private int animal = 0; // 动画类型
	private String title, message, ok_str, cancle_str;
	/**
	 * cancle decides whether a touch outside the dialog closes it, and cancleAble decides whether
	 * it can be cancelled at all, for example with the back key; both default to true.
	 */
	private boolean cancle, cancleAble;
	private int layout;

	private View.OnClickListener ok_onClickListener; // 点击ok键的事件
	private View.OnClickListener cancle_onClickListener; // 点击cancle键的事件
	private Context context; // 上下文

	private int style; // 系统样式

	private TextView loading_title_tv;

	private DialogUtils(Context context) {
		title = Utils.getStr(R.string.tips);
		this.message = "";
		ok_str = Utils.getStr(R.string.confirm);
		cancle_str = Utils.getStr(R.string.cancle);
		cancle = true;
		cancleAble = true;
		layout = R.layout.dialog;
		style = R.style.dialog;
		this.context = context;
	}

	/**
	 * Each call replaces the shared instance with a fresh one that holds the default texts, so
	 * settings from an earlier caller never carry over, and that caller's dialog is closed first.
	 */
	public static DialogUtils instance(Context context) {
		if (dialogUtils != null) {
			dialogUtils.dismiss();
		}
		dialogUtils = new DialogUtils(context);
		return dialogUtils;
	}

	/**
	 * Returns false before anything has been shown and after dismiss, because dismiss drops the
	 * dialog reference.
	 */
	public boolean isShowIng(){
		if(dialog==null){
			return false;
		}else{
			return dialog.isShowing();
		}
	}

	/**
	 * 显示dialog
	 */
	public void show() {
		initView();
		create(context, view, style, animal, cancle, cancleAble);
	}

	/**
	 * 显示dialog
	 * 
	 * @param animal
	 *            动画
	 */
	public void show(int animal) {
		// The animal argument applies to this show only; the stored animation field stays
		// unchanged.
		initView();
		create(context, view, style, animal, cancle, cancleAble);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Clearing both references makes isShowIng and setLoadingTitle treat nothing as shown
		// until the next create.
		dialog = null;
		loading_title_tv = null;
	}

	public void showLoading() {
		showLoading(context.getString(R.string.loading), cancle);
	}

	public void showLoading(boolean cancle) {
		showLoading(context.getString(R.string.loading), cancle);
	}

	/**
	 * 显示加载的界面
	 */
	public void showLoading(String title) {
		// Stores the text view in the field that setLoadingTitle writes to; this overload takes
		// the touch-outside flag from the stored cancle field.
		View view = View.inflate(context, R.layout.loading_dialog, null);
		loading_title_tv = (TextView) view
				.findViewById(R.id.loading_textview);
		loading_title_tv.setText(title);
		showMyDialog(view, cancle);
	}

	public void showLoading(String title, boolean cancle) {
		View view = View.inflate(context, R.layout.loading_dialog, null);
		loading_title_tv = (TextView) view
				.findViewById(R.id.loading_textview);
		loading_title_tv.setText(title);
		showMyDialog(view, cancle);
	}

	/**
	 * 设置加载界面显示的title
	 * 
	 * @param title
	 */
	public void setLoadingTitle(String title) {
		// Does nothing unless a dialog has been created and is currently shown.
		if (dialog != null && dialog.isShowing()) {
			// loading_title_tv is assigned only by the showLoading overloads that take or supply a
			// title string.
			if (loading_title_tv != null) {
				loading_title_tv.setText(title);
			}
		}
	}

	public void showLoading(TextView tv_title_name) {
		View view = View.inflate(context, R.layout.loading_dialog, null);
		TextView loading_title_tv = (TextView) view
				.findViewById(R.id.loading_textview);
		showMyDialog(view);
	}

	/**
	 * 自己定义布局
	 * 
	 * @param view
	 *            自定义的布局
	 */
	public void showMyDialog(View view, boolean cancle) {
		// The cancle argument overrides only touch-outside cancelling for this dialog; cancleAble
		// still comes from the field.
		create(context, view, style, animal, cancle, cancleAble);
	}
	/**
	 * 自己定义布局
	 * @param view  自定义的布局
	 * @param cancle 是否可以点外面取消
	 * @param cancleAble 是否可关闭
	 */
	public void showMyDialog(View view, boolean cancle, boolean cancleAble) {
		create(context, view, style, animal, cancle, cancleAble);
	}

	/**
	 * 自己定义布局
	 * 
	 * @param view
	 *            自定义的布局
	 */
	public void showMyDialog(View view) {
		create(context, view, style, animal, cancle, cancleAble);
	}

	/**
	 * 自己定义布局
	 * 
	 * @param view
	 *            自定义的布局
	 * @param animal
	 *            自定义的动画
	 */
	public void showMyDialog(View view, int animal) {
		create(context, view, style, animal, cancle, cancleAble);
	}

	/**
	 * 使用自己的布局
	 * 
	 * @param layout
	 *            自定义的布局
	 */
	public void showMyDialog(int layout) {
		create(context, View.inflate(context, layout, null), style, animal,
				cancle, cancleAble);
	}

	/**
	 * 自定义布局显示
	 * 
	 * @param layout
	 * @param animal
	 */
	public void showMyDialog(int layout, int animal) {
		create(context, View.inflate(context, layout, null), style, animal,
				cancle, cancleAble);
	}

	/**
	 * 创建dialog的传参
	 */
	private void create(Context context, View view, int style, int animal,
						boolean cancle, boolean cancleAble) {
		// The earlier dialog is closed through the static instance, which is this object when it
		// came from the latest instance call; that dismiss also sets loading_title_tv to null.
		if (dialog != null)
			dialogUtils.dismiss();
		dialog = new Dialog(context, style);
		dialog.setContentView(view);
		// 是否需要动画
		if (animal != 0) {
			dialog.getWindow().setWindowAnimations(animal);
		}
		// 是否点那些点可以取消
		dialog.setCanceledOnTouchOutside(cancle);
		dialog.setCancelable(cancleAble);
		// 取消事件
		if (dismissListener != null) {
			// The listener stays in the field, so it is also attached to every later dialog built
			// by this object.
			dialog.setOnDismissListener(dismissListener);
		}
		dialog.show();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// The layout is inflated again on every show, so changes made between two show calls take
		// effect. It must contain views with the ids ok, cancle, title and message, or the setText
		// calls below fail.
		view = View.inflate(context, layout, null);
		btn_ok = (Button) view.findViewById(OK);
		btn_cancle = (Button) view.findViewById(CANCLE);
		tv_title = (TextView) view.findViewById(R.id.title);
		tv_message = (TextView) view.findViewById(R.id.message);
		btn_ok.setText(ok_str);
		btn_cancle.setText(cancle_str);
		tv_title.setText(title);
		tv_message.setText(message);
		// 绑定事件
		if (ok_onClickListener != null)
			btn_ok.setOnClickListener(ok_onClickListener);
		if (cancle_onClickListener != null) {
			btn_cancle.setOnClickListener(cancle_onClickListener);
		}
	}

	/**
	 * 设置监听事件
	 * 
	 * @param dismissListener
	 */
	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public int getOkID() {
		return OK;
	}

	public int getCancleID() {
		return CANCLE;
	}

	public DialogUtils setOk_onClickListener(View.OnClickListener ok_onClickListener) {
		this.ok_onClickListener = ok_onClickListener;
		return this;
	}

	public DialogUtils setCancle_onClickListener(
			View.OnClickListener cancle_onClickListener) {
		this.cancle_onClickListener = cancle_onClickListener;
		return this;
	}

	public DialogUtils setAnimal(int animal) {
		this.animal = animal;
		return this;
	}

	public DialogUtils setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogUtils setMessage(String message) {
		this.message = message;
		return this;
	}

	public DialogUtils setOk_str(String ok_str) {
		this.ok_str = ok_str;
		return this;
	}

	public DialogUtils setCancle_str(String cancle_str) {
		this.cancle_str = cancle_str;
		return this;
	}

	public DialogUtils setContext(Context context) {
		// Only later inflation and Dialog creation use the new context; a dialog that is already
		// shown keeps its own.
		this.context = context;
		return this;
	}

	public DialogUtils setCancle(boolean cancle) {
		this.cancle = cancle;
		return this;
	}

	public DialogUtils setCancleAble(boolean cancle) {
		this.cancleAble = cancle;
		return this;
	}

}
