/*
 * Provides a four-column grid whose items are reordered by long-press dragging. A touch-down
 * recorded in onInterceptTouchEvent installs a long-click handler bound to that event. A long
 * click snapshots the item into a floating image window and hides the original. After that,
 * onTouchEvent moves the image, and while no shift animation runs it slides the items between the
 * dragged slot and the hovered slot. The end of the animation on the hovered slot commits the move
 * through DragAdapter.moveItem. Release removes the image and refreshes the adapter. dragPosition,
 * startPosition, dropPosition, animating and pendingAnimationTag carry this state between the
 * touch, long-click and animation callbacks.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.workplatform.adapter.DragAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.DataTools;

public class DragGrid extends GridView {

	/**
	 * DragGrid拖动时的镜像View
	 */
	private View dragImageView = null;
	/**
	 * DragGrid拖动时候的初始（数据）ID
	 */
	public int dragPosition;
	/**
	 * DragGrid拖动时候的静止（数据）ID
	 */
	private int dropPosition;
	/**
	 * DragGrid拖动的真实Item View
	 */
	private ViewGroup dragItemView = null;
	/**
	 * DragGrid windows绘图的类
	 */
	private WindowManager windowManager = null;
	/**
	 * DragGrid windows的时候的绘图属性
	 */
	private WindowManager.LayoutParams dragLayoutParams = null;
	/**
	 * Fixed column count. The row math in the long-click handler and the row and wrap tests in
	 * moveItemsTo rely on it.
	 */
	private final int columns = 4;
	private int itemWidth;
	private int itemHeight;
	private int remainderCount;
	private int rowCount;
	private int itemCount;
	public int touchDownX = 0;
	public int touchDownY = 0;
	public int touchX = 0;
	public int touchY = 0;
    /**
     * True from the start of any shift animation until the tagged drop animation ends. While it is
     * true, moveItemsTo is not called.
     */
    private boolean animating = false;
    /**
     * toString() of the animation on the drop slot. onAnimationEnd compares against it so that
     * only that animation commits the move.
     */
    private String pendingAnimationTag;
    private Vibrator vibrator;
    /**
     * Finger position inside the grabbed item, subtracted from raw screen coordinates so the
     * floating image stays under the same point of the finger.
     */
    private int grabOffsetX,grabOffsetY;
    int offsetX,offsetY;
    private int targetPosition;
    private int startPosition;
    /**
     * Size factor of the floating image relative to the snapshot; at 1 the image is drawn at the
     * item's own size.
     */
    private final double scale=1;
	private int spacingPx=15;
    private final int spacingDp=15;
    
    public DragGrid(Context context) {
        super(context);
        initDrag(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrag(context);
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrag(context);
    }

    /**
     * spacingPx is spacingDp converted through DataTools.dip2px for this context's display; the
     * vibrator gives feedback when a drag starts.
     */
    public void initDrag(Context context){
    	this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	spacingPx= DataTools.dip2px(context, spacingDp);
	}
    
    
    /**
     * 拦截DragGrid的触屏事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a touch-down refreshes the touch coordinates and reinstalls the long-click handler,
        // so a later long click reads this gesture's position.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) ev.getX();
            touchDownY = (int) ev.getY();
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            DragAdapter adapter = (DragAdapter) getAdapter();
            setOnItemClick(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 处理拖动DragGrid事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Drag handling runs only while a floating image exists and a drag position is set, that
    	// is, after a long click started a drag.
    	if (dragImageView != null  && dragPosition != AdapterView.INVALID_POSITION) {  
    		super.onTouchEvent(ev);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
    		switch (ev.getAction()) {
	    		case MotionEvent.ACTION_DOWN:
	    			touchDownX = (int)ev.getX();
	                touchX = (int)ev.getX();
	                touchDownY = (int)ev.getY();
	                touchY = (int)ev.getY();
	                break;
		        case MotionEvent.ACTION_MOVE:
		        	// The floating window is placed in screen coordinates, so raw coordinates are
		        	// passed in; x and y stay grid-local for hit-testing.
		        	updateDragView(x, y, (int)ev.getRawX(), (int)ev.getRawY());
		        	// Skipping reorders while items are still sliding keeps positions from
		        	// changing underneath a running animation.
		        	if (!animating){
		        		moveItemsTo(x, y);
		        	}
		        	int currentPosition = pointToPosition(x, y);
		        	if(currentPosition != AdapterView.INVALID_POSITION){
	        		}
		            break;
		        case MotionEvent.ACTION_CANCEL:
		        case MotionEvent.ACTION_UP:
		        	// Release or cancel ends the drag. The image window goes first, then beginDrag
		        	// records where the finger left off and refreshes the adapter.
		        	removeDragView();
		        	beginDrag(x, y);
	                // Undoes the request made when the drag started, so parents may intercept
	                // touches again.
	                this.requestDisallowInterceptTouchEvent(false);
		            break;
		        default:
		            break;
    		}  
    	}  
    	return super.onTouchEvent(ev);  
	}

    /**
     * Example: rawX 500 with grabOffsetX 40 puts the image's left edge at 460. Alpha 0.6 leaves
     * the grid visible beneath the image.
     */
    private void updateDragView(int x, int y, int rawX, int rawY) {
        if (dragImageView != null) {
        	dragLayoutParams.alpha = 0.6f;
            dragLayoutParams.x = rawX - grabOffsetX;
            dragLayoutParams.y = rawY - grabOffsetY;
            windowManager.updateViewLayout(dragImageView, dragLayoutParams);
        }
    }


	/**
	 * Records the release slot, switches the adapter to editable and redraws it, then calls its
	 * refreshWorkBeach.
	 */
	private void beginDrag(int x, int y) {
		dropPosition = pointToPosition(x, y);
	   DragAdapter adapter = (DragAdapter)getAdapter();
	   adapter.setEditable(true);
	   adapter.notifyDataSetChanged();
	   adapter.refreshWorkBeach();
	}

    /**
     * 使DragGrid支持触屏拖拽
     */
    public void setOnItemClick(final MotionEvent event) {
        // A new listener is installed on every touch-down and captures that MotionEvent, so the
        // coordinates read inside belong to the press that became the long click.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = true;
                int x = (int) event.getX();
                int y = (int) event.getY();
                startPosition = dragPosition = position;
                // A CollectionAppDTO whose showType is not 1 cannot be dragged, and returning
                // false leaves the long click unconsumed. Items of other types continue.
                if (getAdapter().getItem(position) instanceof CollectionAppDTO && ((CollectionAppDTO)getAdapter().getItem(position)).getShowType()!=1){
                    return false;
                }
                // Child index is position minus first visible position. A position without a
                // laid-out child yields null, and the exception is caught and printed so the loop
                // continues.
                for (int i = 0; i < getAdapter().getCount(); i++) {
                    ViewGroup viewGroup = (ViewGroup) getChildAt(i - getFirstVisiblePosition());
                    try {
                        viewGroup.findViewById(R.id.tv_delete).setVisibility(VISIBLE);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                ViewGroup viewGroup = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                TextView dragTextView = (TextView) viewGroup.findViewById(R.id.text_item);
                dragTextView.setSelected(true);
                dragTextView.setEnabled(false);
                viewGroup.findViewById(R.id.tv_delete).setVisibility(VISIBLE);
                itemHeight = viewGroup.getHeight();
                itemWidth = viewGroup.getWidth();
                itemCount = getCount();
                // Rounds up to full rows. Example: 10 items give 10 / 4 = 2 remainder 2, so
                // rowCount becomes 3.
                rowCount = itemCount / columns;
                remainderCount = itemCount % columns;
                if (remainderCount != 0) {
                    // 向上取整
                    rowCount += 1;
                } else {
                    rowCount = rowCount;
                }
                if (dragPosition != AdapterView.INVALID_POSITION) {
                    // Example: touchX 130 with the item's left at 100 gives grabOffsetX 30, the
                    // finger's distance from the item's left edge.
                    grabOffsetX = touchX - viewGroup.getLeft();
                    grabOffsetY = touchY - viewGroup.getTop();
                    // Raw minus local coordinates of the same event gives the grid's offset on
                    // screen.
                    offsetX = (int)(event.getRawX() - x);
                    offsetY = (int)(event.getRawY() - y);
                    dragItemView = viewGroup;
                    // Clearing and re-enabling the drawing cache makes the snapshot reflect the
                    // item's current state, including the selected text and delete marker set
                    // above.
                    viewGroup.destroyDrawingCache();
                    viewGroup.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(viewGroup.getDrawingCache());
                    vibrator.vibrate(50);
                    showDragView(bm, (int) event.getRawX(),(int) event.getRawY());
                    // Switches the adapter out of edit mode while dragging; beginDrag turns it
                    // back on at release.
                    endDragMode();
                    // The original stays in place but invisible, so only the floating image is
                    // seen moving.
                    viewGroup.setVisibility(INVISIBLE);
                    animating = false;
                    // Keeps parents from stealing the following move events, which must reach
                    // onTouchEvent to drive the drag.
                    DragGrid.this.requestDisallowInterceptTouchEvent(true);
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    /**
     * 放大、拖动
     * @param bm
     * @param startX
     * @param startY
     */
    public void showDragView(Bitmap bm ,int startX,int startY){
    	 // At most one floating image exists; any earlier one is removed before the new one is
    	 // added.
    	 if( dragImageView != null){  
   		  removeDragView();
   		 }  
    	 int bitmapWidth=bm.getWidth();
    	 int bitmapHeight=bm.getHeight();
       WindowManager.LayoutParams lp = new WindowManager.LayoutParams();    
    	 lp.gravity = Gravity.TOP | Gravity.LEFT;
		   lp.x = startX - grabOffsetX;
		   lp.y = startY - grabOffsetY;
		   lp.width = (int)(scale * bitmapWidth);
		   lp.height = (int)(scale * bitmapHeight);
		   // Not focusable and not touchable, so touches pass through to the grid beneath. Layout
		   // in screen makes x and y screen coordinates, matching getRawX and getRawY.
		   lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		     | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		     | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		     | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		   lp.format = PixelFormat.TRANSLUCENT;
		   lp.windowAnimations = 0;
		   
		   ImageView iv = new ImageView(getContext());
		   iv.setImageBitmap(bm);
		   windowManager = (WindowManager)getContext().getSystemService("window");
		   windowManager.addView(iv, lp);
		   // Kept so updateDragView can move the same window and removeDragView can take it off.
		   dragImageView = iv;
		   dragLayoutParams = lp;
    }

	/**
	 * The null check lets release and showDragView call this repeatedly without removing twice.
	 */
	private void removeDragView() {
		if (dragImageView != null) {
			 windowManager.removeView(dragImageView);
			 dragImageView = null;
		 }
	}

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
       // An AT_MOST height this large lets the grid measure to the height of all its rows instead
       // of a scrollable window of them.
       int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
       super.onMeasure(widthMeasureSpec, expandSpec);  
   } 	
   

	private void endDragMode() {
		DragAdapter adapter = (DragAdapter)getAdapter();
		adapter.setEditable(false);
	}
	
    /**
     * Slides each item between the dragged slot and the hovered slot one place toward the gap. The
     * hovered slot's animation end then commits the move through the adapter.
     */
    public void moveItemsTo(int x,int y){
        int moveTo = pointToPosition(x, y);
        // Positions at or beyond the adapter's indexOfAllItem(), points off any item, and the
        // current slot are not drop targets.
        if(moveTo >= ((DragAdapter)getAdapter()).indexOfAllItem() || moveTo == AdapterView.INVALID_POSITION ||
                moveTo == dragPosition){
            return;
        } else {
            dropPosition = moveTo;
            // Offsets are always counted from startPosition, the dragged item's committed slot.
            if (dragPosition != startPosition) {
                dragPosition = startPosition;
            }
            // After the reset above dragPosition equals startPosition, so offset is dropPosition
            // minus dragPosition. It is zero when the finger is back over the item's own slot.
            int offset = (dragPosition == startPosition || dragPosition != dropPosition)
                    ? dropPosition - dragPosition : 0;
            
             if (offset == 0) {
                return;
            }

            int absOffset = Math.abs(offset);
            if (moveTo != dragPosition) {
                // The child index is taken as the adapter position, which matches when every item
                // is laid out from position 0, as the full-height onMeasure arranges.
                ViewGroup v = (ViewGroup) getChildAt(dragPosition);  
                v.setVisibility(View.INVISIBLE);
                // One item width plus one gap, in units of the item's own width. Example:
                // spacingPx 30 and itemWidth 200 give 1.15.
                float xpos = 1 + (float) spacingPx / itemWidth;
                float ypos = 1 + (float) spacingDp / itemHeight;
                for (int i = 0; i < absOffset; i++) {
                    float endX;
                    float endY;
                    // Example for dragging from 2 to 5: slot 3 shares row 0 with slot 2 and moves
                    // left. Slot 4 is in column 0 of row 1, so it moves right three columns and up
                    // one row. Slot 5 moves left.
                    if (offset > 0) {
                        targetPosition = dragPosition + i + 1;
                        // 如果在同一行
                        if (dragPosition / columns == targetPosition / columns) {
                            endX = -xpos;
                            endY = 0.0f;
                        } else {
                            // 已经换行了
                            if (targetPosition % columns == 0) {
                                endX = xpos * (columns - 1);
                                endY = -ypos;
                            } else {
                                // 没换行
                                endX = -xpos;
                                endY = 0.0f;
                            }
                        }
                    } else {
                        // Example for dragging from 5 to 2: slot 4 shares row 1 and moves right.
                        // Slot 3 is the last column, since (3+1) % 4 == 0, so it moves left three
                        // columns and down one row. Slot 2 moves right.
                        targetPosition = dragPosition - i - 1;
                        if (dragPosition / columns == targetPosition / columns) {
                            endX = xpos;
                            endY = 0.0f;
                        } else {
                            if ((targetPosition+1) % columns == 0) {
                                endX = -xpos * (columns - 1);
                                endY = ypos;
                            } else {
                                endX = xpos;
                                endY = 0.0f;
                            }
                        }
                    }

                    ViewGroup child = (ViewGroup) getChildAt(targetPosition);
                    Animation an = createTranslateAnimation(endX, endY);
                    child.startAnimation(an);
                    // The loop runs toward dropPosition, so the tagged animation is on the last
                    // child moved in this pass.
                    if (targetPosition == dropPosition) {
                        pendingAnimationTag = an.toString();
                    }
                    
                    an.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							animating = true;
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
					
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Only the drop slot's animation commits. moveItem reorders the data,
							// and both positions become the drop slot so the next move counts from
							// there.
							if(animation.toString().equalsIgnoreCase(pendingAnimationTag)){
								((DragAdapter)getAdapter()).moveItem(startPosition, dropPosition);
								startPosition = dropPosition;
								dragPosition = dropPosition;
								animating = false;
							}
						}
					});
                }
            }
        }

    }
    
    /**
     * RELATIVE_TO_SELF makes endX and endY multiples of the child's own size. Fill-after holds the
     * child at its shifted place once the 300 ms slide ends.
     */
    public Animation createTranslateAnimation(float endX,float endY){
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			    Animation.RELATIVE_TO_SELF, endX, Animation.RELATIVE_TO_SELF, 0.0f,
			    Animation.RELATIVE_TO_SELF, endY);
		an.setFillAfter(true);
		an.setDuration(300);
		return an;
	}
}
