/*
 * Extends ListView with a letter index strip drawn along its right edge; touching the strip
 * scrolls the list to the first item for the touched entry. onTouchEvent passes each touch to
 * checkPoint, which sets indexPosition and asks the adapter for a list position. The redraw it
 * triggers then highlights that row in dispatchDraw and shows a floating dialog with the entry.
 * Lifting or cancelling resets indexPosition to -1 and dismisses the dialog. Row height and strip
 * width are measured while drawing and reused when mapping touches, so touch handling relies on an
 * earlier draw.
 */
package com.weltavia.linker.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.baseui.utils.HHDensityUtils;
import com.weltavia.baseui.utils.HHSystemUtils;
import com.weltavia.linker.adapter.GroupMemberIndexListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 快速搜索的listview
 */
public class HHGroupIndexListView extends ListView {
	private static final String tag=HHGroupIndexListView.class.getName();
	private static final int defaultTextColor=Color.BLACK;
	private static final int defaultTextPadding=20;//文字的默认右边距
	/**
	 * Default entries; init wraps them as bodyIndex until setIndex replaces the list.
	 */
	public final static String[] letters={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};	
	private List<String> bodyIndex;//实际使用到的索引	
	private int textColor=defaultTextColor;//字体颜色
	private int textBgColor=Color.GREEN;//文字选择后的背景色
	/**
	 * Never reset between draws: dispatchDraw grows this field in place, so later draws continue
	 * from the last size.
	 */
	private int textSize=16;//文字的大小，px为单位
	private int textPadding=defaultTextPadding;//文字与背景之间的边距	
	private float textWidth=0;//索引文字的宽度
	private float indexHeight=0;	
	private Context dialogContext;
	private GroupMemberIndexListAdapter adapter;
	
	
	public HHGroupIndexListView(Context context) {
		super(context);
		init();
	}
	
	public HHGroupIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HHGroupIndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
		
	private void init(){
		bodyIndex=Arrays.asList(letters);
	}
	public void setDialogContext(Context context){
		this.dialogContext=context;
	}
	/**
	 * 设置索引实际使用的值
	 * @param bodyIndex
	 */
	public void setIndex(List<String> bodyIndex){
		this.bodyIndex=bodyIndex;
	}
	/**
	 * 设置字体颜色
	 * @param color Color.BLACK
	 */
	public void setTextColor(int color){
		textColor=color;
	}
	
	/**
	 * 设置字体选中后的背景颜色
	 * @param color ‘Color.BLUE’
	 */
	public void setTextSelectBgColor(int color){
		textBgColor=color;
	}
	
	/**
	 * 设置文字距离背景边缘的边距
	 * @param textPadding
	 */
	public void setTextPadding(int textPadding){
		this.textPadding=textPadding;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void dispatchDraw(Canvas canvas) {		
		super.dispatchDraw(canvas);		
		Paint paint=new Paint();
		paint.setColor(textColor);
		paint.setStrokeWidth(1);		
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);		
		float width=getWidth();
		float height=getHeight();		
		Log.i(tag, "listview height==="+height+"==="+"width=="+width);		
		// Each entry gets an equal share of the full view height, e.g. 1040 px over 26 letters
		// gives 40 px rows.
		indexHeight=height/bodyIndex.size();		
		FontMetrics metrics=paint.getFontMetrics();		
		float textHeight=metrics.bottom-metrics.top;	
		textWidth=paint.measureText("M");
		Log.i("indexlog", "text width is :"+textWidth);		
		// Raises the text size in steps of 2 until the font's full height reaches the row height.
		// Drawing then uses one step smaller so each glyph fits in its row. textWidth keeps the
		// width of "M" at the last size measured.
		while(textHeight<indexHeight){
			textSize+=2;
			paint.setTextSize(textSize);
			metrics=paint.getFontMetrics();
			textHeight=metrics.bottom-metrics.top;
			textWidth=paint.measureText("M");
		}		
		paint.setTextSize(textSize-2);					
		Log.i(tag, "text height is==="+textHeight+"index height=="+indexHeight+"==="+"text size=="+textSize);		
		if(indexPosition!=-1){
			Paint rectPaint=new Paint();
			rectPaint.setColor(textBgColor);
			rectPaint.setAntiAlias(true);			
			// The highlight spans the strip, from the text width plus padding on both sides up to
			// the right edge, over the selected row.
			RectF rect=new RectF(getWidth()-textWidth-textPadding*2,indexPosition*indexHeight,getWidth(),(indexPosition+1)*indexHeight);
			canvas.drawRoundRect(rect, 5, 5, rectPaint);
			showIndexDialog(); 
		}				
		for(int i=0;i<bodyIndex.size();i++){
			// Centers each entry vertically in its row: row top plus half the spare height, minus
			// the negative metrics.top, gives the baseline.
			canvas.drawText(bodyIndex.get(i), width-textWidth-textPadding, i*indexHeight+(indexHeight-textHeight)/2-metrics.top, paint);
		}
	}

	
	
	@Override
	public void setAdapter(ListAdapter adapter) {		
		super.setAdapter(adapter);	
		// The cast throws ClassCastException for any adapter other than
		// GroupMemberIndexListAdapter; checkPoint relies on its getSelectItem lookup.
		this.adapter=(GroupMemberIndexListAdapter)adapter;
	}

	private int indexPosition=-1;
	private Dialog indexDialog=null;
	private TextView indexTextView;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {		
		boolean flag=true;
		float x=ev.getX();
		float y=ev.getY();
		// checkPoint runs before the release test, so lifting inside the strip still scrolls
		// before the highlight is cleared.
		flag=checkPoint(x, y);		
		if(ev.getAction()==MotionEvent.ACTION_UP||ev.getAction()==MotionEvent.ACTION_CANCEL){
			indexPosition=-1;
			if(indexDialog!=null){
				if(indexDialog.isShowing())
					indexDialog.dismiss();
			}
		}		
		if(flag){
			// Only the strip is invalidated, which redraws the highlight and reshows the dialog
			// while an entry is selected. Touches outside the strip go to normal ListView
			// handling.
			invalidate((int)(getWidth()-textWidth-textPadding*2), 0, getWidth(), getHeight());
		}else{
			flag=super.onTouchEvent(ev);
		}		
		return flag;
	}

	
	/**
	 * 显示对应的索引对话框
	 */
	private void showIndexDialog(){		
		Context context=getContext();
		// dialogContext, if set, builds the dialog, but the style is still looked up with the
		// view's own context.
		if(dialogContext!=null){
			context=dialogContext;
		}		
		// Built once and reused: a white 24 sp label in a square window of dip2px(context, 75) per
		// side. Later calls only change the label.
		if(indexDialog==null){
			int styleID=HHSystemUtils.getResourceID(getContext(), "huahan_index_dialog","style");			
			indexDialog=new Dialog(context,styleID);
			indexTextView=new TextView(context);
			indexTextView.setTextColor(Color.WHITE);
			indexTextView.setTextSize(24);			
			LinearLayout linearLayout=new LinearLayout(context);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.addView(indexTextView);
			indexDialog.setContentView(linearLayout);
			WindowManager.LayoutParams params = indexDialog.getWindow().getAttributes(); 
			params.width =HHDensityUtils.dip2px(context, 75);
			params.height =HHDensityUtils.dip2px(context, 75); 
			indexDialog.getWindow().setAttributes(params);					
		}		
		indexTextView.setText(bodyIndex.get(indexPosition));
		indexDialog.show();		
	}
	
	
	private boolean checkPoint(float x,float y){
		boolean flag=true;
		float xCheck=getWidth()-textWidth-textPadding*2;
		if(x>=xCheck){			
			// Maps touch height to a row, e.g. y 85 with 40 px rows gives 2, which is "C" in the
			// default list. Clamping keeps touches above the top or below the last row on the
			// first or last entry.
			indexPosition=(int)(y/indexHeight);			
			if(indexPosition>=bodyIndex.size()){
				indexPosition=bodyIndex.size()-1;
			}
			if(indexPosition<0){
				indexPosition=0;
			}			
			if(adapter!=null){
				int posi=adapter.getSelectItem(bodyIndex.get(indexPosition));
				Log.i(tag, "position is==="+posi);
				// An answer of -1 means no item for that entry, so the list does not move.
				if(posi!=-1){
					this.setSelectionFromTop(posi, 0);
				}
			}					
			flag=true;
		}else{
			flag=false;
		}
		return flag;
	}
	
	
	public static interface OnIndexSelectedListener{
		public void onIndexSelect(int position);
	}
	
}
