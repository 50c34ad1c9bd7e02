/*
 * Feeds a RecyclerView with step-ranking rows from the list given to setRankings, and picks one of
 * three holders by each bean's type. Every holder extends BaseViewHolder and fills its views in
 * bind. The two ranking holders share the rank, name, step-count and head views set up in
 * BaseRankingViewHolder. Taps on a row go to the OnItemClick set through setItemClick. Taps on the
 * like area are handled inside the holders: on another user's row they toggle a local like kept in
 * StepRankBeanManage and change the shown count, and on the user's own row they ask for the like
 * detail.
 */
package com.bramero.migushanpao.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.utils.DefaultHeadUtils;
import com.bramero.migushanpao.utils.HeadIconLoader;
import com.bramero.migushanpao.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜适配器
 */
public class StepRankingAdpter extends RecyclerView.Adapter {
    private OnItemClick itemClick;
	private List<StepRankingBean> rankings;
    private List<String> likeList = new ArrayList<String>(); 

	/**
	 * Pads the rank text with trailing spaces according to its length. "7" gets four spaces, and
	 * "12" and "1234" get two each. Texts of length 3, texts of 5 or more characters, null and
	 * empty text come back unchanged.
	 */
	private String getRangking(String rangking) {
		if (rangking != null && !rangking.isEmpty()) {
			if (String.valueOf(rangking.length()).equals("1")) {
				rangking = rangking + "    ";
			} else if (String.valueOf(rangking.length()).equals("2")) {
				rangking = rangking + "  ";
			} else if (String.valueOf(rangking.length()).equals("3")) {
				rangking = "" + rangking;
			} else if (String.valueOf(rangking.length()).equals("4")) {
				rangking = rangking + "  ";
			}
		}
		return rangking;
	}

    @Override
    public int getItemCount() {
        // Zero before setRankings has been called, or after it was given null.
        return null == rankings ? 0 : rankings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type chooses which holder onCreateViewHolder builds.
        return rankings.get(position).getType();
    }
    
    public List<StepLikeSendBean> getLikeList(){
    	likeList.clear();
    	return null;
    	
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder made in onCreateViewHolder extends BaseViewHolder, so this cast holds for
		// all three view types.
		BaseViewHolder viewHolder = (BaseViewHolder) holder;
		viewHolder.bind(rankings.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: own entry, 0: ranking entry, -1: load-more footer
        switch (viewType) {
            case 1:
                // Each layout is inflated with a null root, so the layout_ attributes on its root
                // view are not applied against the list.
                return new SelfRankingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.step_self_ranking, null));
            case 0:
                return new RankingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.step_ranking_item, null));
            case -1:
                return new LoadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, null));
            default:
                // A type other than 1, 0 or -1 gets no holder.
                return null;
        }
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * The list is stored by reference and not copied, and setting it does not notify the adapter.
     */
    public void setRankings(List<StepRankingBean> rankings) {
        this.rankings = rankings;
    }

    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called from onBindViewHolder for each position; each implementation sets its views from
         * the given bean, because holders are reused across rows.
         */
        abstract void bind(StepRankingBean bean);
    }
	
    private class LoadViewHolder extends BaseViewHolder {

        LoadViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        /**
         * The footer shows the bean's user name as its text.
         */
        void bind(StepRankingBean t) {
            name.setText(t.getUserName());
        }
    }
	
    private abstract class BaseRankingViewHolder extends BaseViewHolder implements View.OnClickListener , View.OnTouchListener{
        protected TextView ranking, step;
        protected ImageView head;
        protected StepRankingBean rankingBean;
        
        /**
         * Both ranking layouts must supply step_ranking, step_name, step_count and step_head, or
         * findViewById returns null. This holder is the row's click listener, so a subclass that
         * overrides onClick also receives row taps.
         */
        BaseRankingViewHolder(View itemView) {
            super(itemView);
            ranking = (TextView) itemView.findViewById(R.id.step_ranking);
            name = (TextView) itemView.findViewById(R.id.step_name);
            step = (TextView) itemView.findViewById(R.id.step_count);
            head = (ImageView) itemView.findViewById(R.id.step_head);
            itemView.setOnClickListener(this);
        }
        
        void bind(StepRankingBean t) {
            this.rankingBean = t;
            // The rank text is padded by getRangking; SelfRankingViewHolder overwrites it
            // afterwards.
            ranking.setText(getRangking(t.getRangking()));
            name.setText(t.getUserName());
            step.setText(t.getStepgauge());
        }
        
        @Override
        public void onClick(View v) {
            // Row taps are dropped until setItemClick has been called.
            if (itemClick != null){
            	itemClick.onItemClick(rankingBean);
            }
        }
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }


    private class RankingViewHolder extends BaseRankingViewHolder implements View.OnClickListener {
        protected LinearLayout zanLayout;
        protected TextView zan_num_tv;
        protected ImageView zan_num_img;
		/**
		 * Whether this row's heart counts as liked, either from the server flag or from a local
		 * like; onClick toggles on this value.
		 */
		protected boolean islike = false;
        protected StepRankingBean bean;
        
        RankingViewHolder(View itemView) {
            super(itemView);
            zanLayout = (LinearLayout) itemView.findViewById(R.id.zanLayout);
            zan_num_tv = (TextView) itemView.findViewById(R.id.zan_num_tv);
            zan_num_img = (ImageView) itemView.findViewById(R.id.zan_num_img);
        }
        
        void bind(StepRankingBean t) {
        	super.bind(t);
        	this.bean = t;
        	// Every bind of another user's row clears the adapter-wide likeList.
        	likeList.clear();
            this.rankingBean = t;
            // The default head built from phone number and name is drawn first, then replaced by
            // the avatar image when there is one.
            DefaultHeadUtils.getInstance().drawHead(t.getTelNum(), t.getUserName(), head);
			if (StringUtil.isNotEmpty(t.getAvatar())){//别人头像
				HeadIconLoader.getInstance().displayCircleIcon(t.getAvatar(), head);
			}
            zan_num_tv.setText(String.valueOf(t.getTotalLikes()));
            // A server-side like (non-zero) removes the like area's listener, so only rows not yet
            // liked on the server can be toggled here.
            if (t.getIsLiked() == 0){
            	islike = false;
            	zanLayout.setOnClickListener(this);
				zan_num_img.setImageResource(R.mipmap.before_heart);
            }else {
            	islike = true;
            	zanLayout.setOnClickListener(null);
            	zan_num_img.setImageResource(R.mipmap.after_heart);
			}
			// The logged-in user's own row in this holder shows a filled heart as soon as it has
			// any likes, whatever isLiked says.
			if (t.getTotalLikes() > 0){
				if (this.bean.getTelNum().equals(Constant.loginName)){//自己点亮心形
					zan_num_img.setImageResource(R.mipmap.after_heart);
				}
			}
			if (!islike){
				// A local like that is not yet confirmed, held either on the bean or in
				// StepRankBeanManage by phone number, fills the heart and adds one to the count
				// just set from getTotalLikes. For example, a total of 5 displays as 6.
				if (bean.isClickLike() || StepRankBeanManage.getInstance().getoneLikeInfo(bean.getTelNum())){//本地点赞，未确认
					zan_num_img.setImageResource(R.mipmap.after_heart);
					int likesnum = Integer.parseInt(zan_num_tv.getText().toString());
					zan_num_tv.setText(likesnum + 1 + "");
					islike = true;
				}
			}
        }

        @Override
        public void onClick(View v) {
			// Row taps arrive here too, because the base constructor registered this holder; any
			// other view id goes to the base row-click handling.
			if(v.getId() == R.id.zanLayout){//点赞
				if (bean.getTelNum().equals(Constant.loginName)){//点自己
					// Tapping the like area on the user's own row opens the like detail through
					// the item listener, passing a marker string instead of a bean.
					itemClick.onItemClick("LikeDetail");
					return;
				}
				String curNumber = Constant.loginNumber;
				if (curNumber != null && !curNumber.isEmpty()){//点别人
					// The count is read from the shown text, so it includes any local like that
					// bind added.
					int num = Integer.parseInt(zan_num_tv.getText().toString());
					// Undo path: with 6 shown after a local like, a tap shows 5, clears the bean's
					// flag and removes the bean from StepRankBeanManage.
					if (islike || bean.isClickLike()){//已赞， 点击取消
						int curnum = num - 1;
						zan_num_tv.setText("" + curnum);
						zan_num_img.setImageResource(R.mipmap.before_heart);
						bean.setClickLike(false);
						islike = false;
						StepRankBeanManage.getInstance().removeLikedStepbean(bean); 
					}else {//未赞，点击改变心形
						// Like path: 5 becomes 6, and the bean is flagged and saved in
						// StepRankBeanManage, so a later bind that checks getoneLikeInfo for this
						// phone number fills the heart.
						int curnum = num + 1;
						zan_num_tv.setText("" + curnum);
						zan_num_img.setImageResource(R.mipmap.after_heart);
						bean.setClickLike(true);
						islike = true;
						StepRankBeanManage.getInstance().saveLikedStepbean(bean);
					}
				}else {
					// With no logged-in number, a toast says the user has been deregistered and
					// nothing else changes.
					Toast.makeText(Constant.application, "该用户已注销", Toast.LENGTH_LONG).show();
				}
			}else
            super.onClick(v);
        }
    }

    private class SelfRankingViewHolder extends BaseRankingViewHolder implements View.OnClickListener {
        protected LinearLayout zanLayout;
        protected TextView zan_num_tv;
        protected ImageView zan_num_img;
        
        SelfRankingViewHolder(View itemView) {
            super(itemView);
            zanLayout = (LinearLayout) itemView.findViewById(R.id.zanLayout);
            zan_num_tv = (TextView) itemView.findViewById(R.id.zan_num_tv);
            zan_num_img = (ImageView) itemView.findViewById(R.id.zan_num_img);
            // Here the like listener is attached once, in the constructor, while RankingViewHolder
            // sets or clears it on every bind. The default head is also drawn once here, not on
            // each bind.
            zanLayout.setOnClickListener(this);
            DefaultHeadUtils.drawHead(head);
        }
        
        void bind(StepRankingBean t) {
            super.bind(t);
            step.setText(String.format("%s", t.getStepgauge()));
            zan_num_tv.setText(String.valueOf(t.getTotalLikes()));
            // A non-empty rank is shown as "第N名"; an empty one hides the rank view.
            if (StringUtil.isNotEmpty(t.getRangking())) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setText(String.format("第%s名", t.getRangking()));
            } else {
                ranking.setVisibility(View.GONE);
            }
			// On the user's own row, the heart only shows whether any like exists.
			if (t.getTotalLikes() > 0){
            	zan_num_img.setImageResource(R.mipmap.after_heart);
			}else {
				zan_num_img.setImageResource(R.mipmap.before_heart);
			}
        }

        @Override
        public void onClick(View v) {
			if(v.getId() == R.id.zanLayout){//点赞
				// Tapping the like area on the user's own row always asks for the like detail.
				itemClick.onItemClick("LikeDetail");
			}else
            super.onClick(v);
        }
    }
}
