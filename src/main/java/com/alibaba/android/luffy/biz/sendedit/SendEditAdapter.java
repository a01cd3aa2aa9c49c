/*
 * Backs a RecyclerView on the send-edit screen where the user picks where a post goes. The rows
 * are a location row with AOI and POI chips, a visibility row with a horizontal story list, an
 * optional photo-wall toggle, and contact rows drawn from recent, special-care and all-contact
 * lists. The adapter holds all selection state itself (locationSelected, photoWallSelected,
 * selectedContacts, currentPoi, selectedAoiBean, selectedStory), and the inner view holders change
 * it in click handlers, then rebind and report the count through SelectionChangeListener. The row
 * layout depends on mode and darkMode, and picking a POI starts a reverse-geocode lookup whose
 * callback replaces the base AOI and the upper-level AOI chip. Callers feed data through setData,
 * the refresh methods and the setters, and read the result through the getChoice and isChoice
 * methods.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.map.ReGeocodeListCallback;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.LocationHelper;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoListVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SendEditAdapter extends RecyclerView.Adapter {
    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_DARK = 1;
    /**
     * Caps the POI chips in the location row; further POIs are only reachable through the trailing
     * more chip. With 12 POIs, 8 POI chips plus the more chip are shown.
     */
    private static final int MAX_PREVIEW_POI = 8;
    /**
     * Fixed rows before the contacts in group mode: the location row and the visibility row.
     */
    private static final int GROUP_HEADER_COUNT = 2;
    /**
     * In friend mode only the search row comes before the contacts.
     */
    private static final int FRIEND_HEADER_COUNT = 1;
    /**
     * Counted as one tip row that is appended after all contacts, not before them.
     */
    private static final int EXTRA_HEADER_COUNT = 1;
    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_GROUP = 1;
    private final int positionZero = 0;
    private final int positionOne = 1;
    private final int positionTwo = 2;
    private final int positionThree = 3;
    private final int positionFour = 4;
    private final int positionFive = 5;
    /**
     * Fixed at construction: it adds the photo-wall row and enables the tip row, so getItemCount,
     * getItemViewType and onBindViewHolder must agree on it.
     */
    private final boolean darkMode;
    private AoiChangeListener aoiChangeListener;
    /**
     * The three contact lists form one index space in the order recent, care, all; getContactAt
     * and bindContactHeader both rely on that order.
     */
    private List<SendContactBean> recentContacts = new ArrayList<>();
    private List<SendContactBean> allContacts = new ArrayList<>();
    private List<SendContactBean> careContacts = new ArrayList<>();
    /**
     * Contacts the user picked; membership is tested with contains and remove, so SendContactBean
     * equality decides it. Refreshing a single list keeps the selection, while setData and
     * addChoiceUser replace it.
     */
    private List<SendContactBean> selectedContacts = new ArrayList<>();
    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserIdentityUtils.isMultiTabFeed()) {
                return;
            }
            locationSelected = !locationSelected;
            v.setSelected(locationSelected);
            notifyDataSetChanged();
            int selectedCount = getSelectedCount();
            if (selectionListener != null) {
                selectionListener.onSeletedCountChanged(selectedCount);
            }
        }
    };
    /**
     * Held weakly so the adapter does not keep the fragment alive; get() can return null once the
     * fragment is gone.
     */
    private WeakReference<SendEditFragment> activityRef;
    /**
     * True while a visibility option is picked; it adds one to getSelectedCount.
     */
    private boolean locationSelected;
    private View.OnClickListener searchClickListener;
    private int mode;//0 :好友粒度，1：群粒度
    /**
     * The POI the user picked, or null when only an AOI applies; chips compare against it with
     * isSamePoi.
     */
    private PoiBean currentPoi;
    /**
     * 1 gives light text on dark rows, 0 gives dark text and tinted unchecked icons; holder
     * constructors read it once, so a later setStyle only reaches new holders and the per-bind
     * tinting.
     */
    private int style = 1;
    /**
     * Address fallbacks used by bindLocationItem when no AOI chip is selected.
     */
    private String currentAoiName;
    private String currentCity;
    /**
     * POI candidates in chip order; refreshPoiList, setCurrentPoi and setShuWeiPoiBean put
     * currentPoi at the front when it was not already listed.
     */
    private List<PoiBean> poiList = new ArrayList<>();
    /**
     * Chip row of the most recently created location holder, kept so refreshPoiList can scroll it
     * back to the start; null until that holder exists.
     */
    private RecyclerView poiRecyclerView;
    /**
     * Color filter for unchecked check icons in style 0.
     */
    private int tintColor = -1973018;
    private String aoiId;
    private boolean poiAreaFlag = false;
    private List<PoiAreaBean> poiAreaList = null;
    /**
     * Base minimum-level AOI from setAoiBean or the reverse-geocode result; getChoiceAoiBean falls
     * back to it.
     */
    private AoiBean aoiBean ;
    /**
     * Upper-level AOI, shown as the first AOI chip and handed to the POI picker.
     */
    private AoiBean upperAoiBean;
    /**
     * AOI chip the user picked; null means the base aoiBean applies.
     */
    private AoiBean selectedAoiBean;
    /**
     * AOI chips shown before the POI chips: normally only the upper AOI, plus the base AOI once
     * the user has switched to the upper one.
     */
    private List<AoiBean> aoiList = new ArrayList<>();
    /**
     * Set when the base AOI was re-added after the user picked the upper AOI, so the
     * reverse-geocode callback adds it again after setUpperAoiBean rebuilds the chips.
     */
    private boolean upperAoiAdded = false;
    /**
     * Recomputed on each getItemCount call; getItemViewType calls getItemCount itself before
     * reading it.
     */
    private boolean hasExtraFooter;
    /**
     * Read only by the StoryOptionsViewHolder constructor to show or hide the self-only option.
     */
    private boolean showOnlySelf = true;
    private boolean photoWallSelected = false;
    /**
     * Both are set by initStoryList when the visibility row is created and stay null before that,
     * which is why updateStories and onCreateStoryResult check storyAdapter.
     */
    private StoryOptionsViewHolder.StoryAdapter storyAdapter;
    private RecyclerView storyRecyclerView;
    /**
     * Shared with StoryAdapter, which shows these stories followed by one new-story cell.
     */
    private ArrayList<FeedStoryDetailModel> stories = new ArrayList<>();
    /**
     * Story the post is attached to; cells compare it by story id, not by reference.
     */
    private FeedStoryDetailModel selectedStory;
    private StoryCallback storyCallback;

    /**
     * Keeps the fragment weakly; mode and darkMode fix the row layout for the adapter's lifetime
     * because nothing changes them afterwards.
     */
    public SendEditAdapter(SendEditFragment activity, int mode, boolean darkMode) {
        this.mode = mode;
        this.locationSelected = false;
        this.activityRef = new WeakReference<>(activity);
        this.darkMode = darkMode;
    }

    /**
     * Total rows = fixed top rows + optional tip row + all three contact lists. Example in friend
     * dark mode with 2 recent, 0 care and 1 all-contact: 1 + 1 = 2 top rows, the tip row makes 3
     * because allContacts holds at most one entry, and the 3 contacts give 6.
     */
    @Override
    public int getItemCount() {
        int size = (mode == TYPE_FRIEND ? FRIEND_HEADER_COUNT : GROUP_HEADER_COUNT) + (darkMode ? 1 : 0); // 顶部固定条目：搜索框，或定位与可见范围；暗色模式下另加照片墙
        hasExtraFooter = allContacts.size() <= 1 && darkMode;// 联系人少时，底部显示添加好友提示
        if (hasExtraFooter) {
            size += EXTRA_HEADER_COUNT;
        }
        size += recentContacts.size() + careContacts.size() + allContacts.size();
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The tip row is tested first because, as the last position, it would otherwise fall
        // through to the contact type.
        if (hasExtraFooter && position == getItemCount() - 1) {
            return 4;
        }
        // The types match the onCreateViewHolder cases: 0 location, 2 visibility and stories, 3
        // photo wall, 5 search, 4 tip, 1 contact. In group dark mode: 0 location, 1 visibility, 2
        // photo wall, 3 onward contacts.
        if (mode == TYPE_GROUP) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 2;
            } else if (darkMode && position == 2) {
                return 3;
            }
        } else {
            if (position == 0) {
                return 5;
            } else if (darkMode && position == 1) {
                return 3;
            }
        }
        // Every remaining position is a contact row.
        return 1;
    }

    public int getSelectedCount() {
        // Location and photo wall each add one to the contact count: 2 contacts with a visibility
        // option and the photo wall picked report 4.
        int count = locationSelected ? selectedContacts.size() + 1 : selectedContacts.size();
        if (photoWallSelected) {
            count += 1;
        }
        return count;
    }

    public FeedStoryDetailModel getSelectedStory() {
        return selectedStory;
    }

    public int getStyle() {
        return style;
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView searchText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchText = itemView.findViewById(R.id.ed_message_search);
            // Only friend mode restyles the search box; group mode keeps the layout's own
            // background.
            if (mode != TYPE_GROUP) {
                if (darkMode) {
                    searchText.setBackground(itemView.getContext().getDrawable(R.drawable.chat_edit_bg_dark));
                } else {
                    searchText.setBackground(itemView.getContext().getDrawable(R.drawable.chat_edit_bg));
                }
            }
            // The listener field is read at click time, so a listener set after this holder was
            // built still receives the click.
            searchText.setOnClickListener(v -> {
                if (searchClickListener != null) {
                    searchClickListener.onClick(v);
                }
            });
        }
    }

    class PhotoWallViewHolder extends RecyclerView.ViewHolder {
        ImageView photoWallCheck;

        public PhotoWallViewHolder(View itemView) {
            super(itemView);
            photoWallCheck = itemView.findViewById(R.id.ise_check);
            // Toggles the shared flag and updates only this icon without a full rebind;
            // bindPhotoWallItem restores the icon when the row is rebound.
            itemView.setOnClickListener(v -> {
                photoWallSelected = !photoWallSelected;
                photoWallCheck.setSelected(photoWallSelected);
                int selectedCount = getSelectedCount();
                if (selectionListener != null) {
                    selectionListener.onSeletedCountChanged(selectedCount);
                }
            });
        }
    }

    /**
     * Row with three visibility options and the story chips. The options behave as one choice that
     * can be cleared: picking one clears the other two and sets locationSelected true, and tapping
     * the picked one again clears it and sets locationSelected false, so at most one icon is
     * selected.
     */
    class StoryOptionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout visibleSelfLayout;
        LinearLayout visibleFriendsLayout;
        LinearLayout visibleAoiLayout;
        ImageView visibleSelfIcon;
        ImageView visibleFriendsIcon;
        ImageView visibleAoiIcon;
        RecyclerView storyRecycler;

        public StoryOptionsViewHolder(View itemView) {
            super(itemView);
            visibleSelfLayout = (LinearLayout) itemView.findViewById(R.id.ll_visible_self);
            visibleFriendsLayout = (LinearLayout) itemView.findViewById(R.id.ll_visible_friends);
            visibleAoiLayout = (LinearLayout) itemView.findViewById(R.id.ll_visible_aoi_all);
            visibleSelfIcon = (ImageView) itemView.findViewById(R.id.iv_visible_self);
            visibleFriendsIcon = (ImageView) itemView.findViewById(R.id.iv_visible_friends);
            visibleAoiIcon = (ImageView) itemView.findViewById(R.id.iv_visible_aoi_all);

            storyRecycler = itemView.findViewById(R.id.rv_story_recyclerview);
            initStoryList();

            // showOnlySelf is read once here, so a later change only reaches holders created
            // afterwards.
            if (showOnlySelf) {
                visibleSelfLayout.setVisibility(View.VISIBLE);
            } else {
                visibleSelfLayout.setVisibility(View.GONE);
            }
            // 仅自己可见
            visibleSelfLayout.setOnClickListener(v -> {
                // Tapping the picked option leaves none picked, yet the listener still receives
                // "m" with true; the other two options follow the same pattern with their own
                // values.
                if (visibleSelfIcon.isSelected()) {
                    locationSelected = false;
                    visibleSelfIcon.setSelected(false);
                } else {
                    locationSelected = true;
                    visibleSelfIcon.setSelected(true);
                }
                visibleAoiIcon.setSelected(false);
                visibleFriendsIcon.setSelected(false);
                if (visibleChangeListener != null) {
                    visibleChangeListener.onVisibleChanged("m", true);
                }
                notifySelectionChanged();
            });
            // 好友可见
            visibleFriendsLayout.setOnClickListener(v -> {
                if (visibleFriendsIcon.isSelected()) {
                    locationSelected = false;
                    visibleFriendsIcon.setSelected(false);
                } else {
                    locationSelected = true;
                    visibleFriendsIcon.setSelected(true);
                }
                visibleAoiIcon.setSelected(false);
                visibleSelfIcon.setSelected(false);
                if (visibleChangeListener != null) {
                    visibleChangeListener.onVisibleChanged("f", true);
                }
                notifySelectionChanged();
            });
            // 同城可见
            visibleAoiLayout.setOnClickListener(v -> {
                if (visibleAoiIcon.isSelected()) {
                    locationSelected = false;
                    visibleAoiIcon.setSelected(false);
                } else {
                    locationSelected = true;
                    visibleAoiIcon.setSelected(true);
                }
                visibleSelfIcon.setSelected(false);
                visibleFriendsIcon.setSelected(false);
                if (visibleChangeListener != null) {
                    visibleChangeListener.onVisibleChanged("a", true);
                }
                notifySelectionChanged();
            });
            // Each newly created holder starts with the third option picked, reports it with
            // fromUser false and sets locationSelected true, whatever it was before.
            selectVisibleAoi(false);
        }

        /**
         * fromUser is passed through to the listener so it can tell the automatic preset from a
         * tap.
         */
        private void selectVisibleAoi(boolean fromUser) {
            locationSelected = true;
            visibleSelfIcon.setSelected(false);
            visibleFriendsIcon.setSelected(false);
            visibleAoiIcon.setSelected(true);
            if (visibleChangeListener != null) {
                visibleChangeListener.onVisibleChanged("a", fromUser);
            }
            notifySelectionChanged();
        }

        /**
         * Publishes this holder's adapter and recycler into the outer fields, so updateStories and
         * onCreateStoryResult act on the most recently created row.
         */
        private void initStoryList() {
            storyAdapter = new StoryAdapter();
            storyRecyclerView = storyRecycler;
            storyRecycler.setAdapter(storyAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(RBApplication.getInstance());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            storyRecycler.setLayoutManager(layoutManager);

            storyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) storyRecycler.getLayoutManager();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int itemCount = storyAdapter.getItemCount();
                    // Asks for more stories when the last cell, which is the new-story entry, is
                    // visible and there are more than five cells, that is at least five stories.
                    // It runs on each scroll event while the end stays in view, so the callback
                    // can fire several times.
                    if (storyCallback != null && itemCount > 5 && lastVisiblePosition ==  itemCount - 1) {
                        storyCallback.onLoadMoreStory();
                    }
                }
            });
        }

        /**
         * Lists the stories in order and then one trailing cell for creating a new story; all
         * cells use the same layout and holder.
         */
        private class StoryAdapter extends RecyclerView.Adapter {
            private static final int storyHeaderType = 0;
            private static final int storyItemType = 1;

            @Override
            public int getItemCount() {
                // The +1 is the new-story cell, so with no stories only that cell shows.
                return stories.size() + 1;
            }

            @Override
            public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_edit_story, parent, false);
                return new StoryViewHolder(view);
            }

            @Override
            public int getItemViewType(int position) {
                return position < stories.size() ? storyHeaderType : storyItemType;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof StoryViewHolder) {
                    bindStoryItem((StoryViewHolder) holder, position);
                }
            }

            private class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                TextView nameText;
                /**
                 * Null for the new-story cell; bindStoryItem sets it on each bind, so a recycled
                 * holder does not keep a story from an earlier position.
                 */
                public FeedStoryDetailModel story;
                View itemView;

                public StoryViewHolder(View itemView) {
                    super(itemView);
                    nameText = itemView.findViewById(R.id.isep_story_name);
                    this.itemView = itemView;
                    nameText.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // A null story marks the new-story cell, which opens the story-creation page
                    // for a result with request code 19.
                    if (story == null) {
                        RBActivityLauncherUtils.enterFlutterActivityForResult(
                                activityRef.get(),
                                "https://app.example?un_flutter=true&flutter_path=/userhome/story_creator",
                                19,
                                true);
                    } else {
                        // Tapping the selected story clears it and tapping another replaces it, so
                        // at most one story is selected; the whole list is then rebound to move
                        // the highlight.
                        if (selectedStory != null && selectedStory.getStoryId() == story.getStoryId()) {
                            selectedStory = null;
                        } else {
                            selectedStory = story;
                        }
                        storyAdapter.notifyDataSetChanged();
                    }
                }
            }

            private void bindStoryItem(StoryViewHolder storyViewHolder, int position) {
                if (position < stories.size()) {
                    FeedStoryDetailModel story = stories.get(position);
                    storyViewHolder.nameText.setText(story.getName());
                    storyViewHolder.story = story;
                    // Highlighted by id so that a separately built model with the same id counts
                    // as selected.
                    if (selectedStory != null && selectedStory.getStoryId() == story.getStoryId()) {
                        storyViewHolder.nameText.setBackgroundResource(R.drawable.common_shape_corner_green);
                        storyViewHolder.nameText.setTextColor(0xFF2E3033);
                    } else {
                        storyViewHolder.nameText.setBackgroundResource(R.drawable.shape_corner_alpha_15_white);
                        storyViewHolder.nameText.setTextColor(0xFFFFFFFF);
                    }
                } else {
                    // The position equal to stories.size() is the new-story cell.
                    storyViewHolder.nameText.setText(R.string.new_story);
                    storyViewHolder.story = null;
                    storyViewHolder.nameText.setBackgroundResource(R.drawable.shape_corner_alpha_15_white);
                    storyViewHolder.nameText.setTextColor(0xFFFFFFFF);
                }
            }
        }
    }

    /**
     * Location row: address text, an icon that shows either a refresh or an AOI marker, and the
     * horizontal AOI and POI chip row. A tap on the text either retries location or opens the POI
     * picker, depending on locationFailed.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder implements FlagSource{
        TextView locationText;
        ImageView locationIcon;
        ImageView checkIcon;
        TextView letterText;
        View dividerLineView;
        /**
         * Reported through FlagSource; bindLocationItem always sets them to 0 and true.
         */
        int position;
        boolean dividerLine;
        RecyclerView poiRecycler;
        View itemView;
        PoiAoiAdapter poiAdapter;
        /**
         * Set by bindLocationItem when no address text could be built; it decides what a tap on
         * the text does.
         */
        boolean locationFailed;
        private View.OnClickListener locationRefreshClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityRef.get() == null) {
                    return;
                }
                // The holder comes from the tag the constructor put on locationText.
                LocationViewHolder viewHolder = (LocationViewHolder) v.getTag();
                if (viewHolder == null) {
                    return;
                }
                if (viewHolder.locationFailed) {
                    // Without location permission it asks first and refreshes only once permission
                    // is granted; the rotation animation spins the icon until locationCallback
                    // clears it.
                    if (!AMapManager.hasLocationPermission()) {
                        AMapManager.requestLocationPermission(new PermissionListener() {

                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                AMapManager.getInstance().refreshLocation(locationCallback);
                                Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_rotation);
                                viewHolder.locationIcon.startAnimation(anim);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                // Shows the settings dialog only when shouldShowRationaleDialog
                                // returns false; otherwise a denial does nothing further.
                                if (!AMapManager.shouldShowRationaleDialog()) {
                                    AMapManager.showLocationSettingsDialog(activityRef.get().getContext(), R.string.post_send_location_request_tips);
                                }
                            }
                        });
                    } else {
                        AMapManager.getInstance().refreshLocation(locationCallback);
                        Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_rotation);
                        viewHolder.locationIcon.startAnimation(anim);
                    }
                } else {
                    // With an address shown, the tap opens the POI picker for a result with
                    // request code 17 and hands over the current POI, the base AOI and the upper
                    // AOI.
                    RBActivityLauncherUtils.enterPoiSelectActivityForResult(activityRef.get(), 17, currentPoi, aoiBean,upperAoiBean);
                }
            }
        };
        private LocationCallback2 locationCallback = new LocationCallback2() {

            @Override
            public void onCompleted(boolean success, int errCode, String errMsg, int errTip) {
                // Stops the spin in every outcome; only a success with the fragment still present
                // reloads the location data.
                locationIcon.clearAnimation();
                SendEditFragment activity = activityRef.get();
                if (success && activity != null) {
                    activity.refreshLocationFromManager();
                }
            }
        };
        private View.OnClickListener poiClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the poiList index set by bindPoiItem; an index outside the list,
                // possible if poiList changed after binding, is ignored.
                int pos = (Integer) v.getTag();
                if (pos < 0 || pos >= poiList.size()) {
                    return;
                }
                // Tapping the selected POI clears it; choosing another one also resets the AOI
                // choice to the base AOI.
                if (AMapManager.isSamePoi(currentPoi, poiList.get(pos))) {
                    currentPoi = null;
                } else {
                    currentPoi = poiList.get(pos);
                    selectedAoiBean = aoiBean;
                }
                // Only a newly chosen POI starts reverse geocoding. buildPoi stores longitude at
                // index 0 and latitude at index 1, so index 1 is passed first here; the result
                // arrives in reGeocodeCallback.
                if (currentPoi != null) {
                    LocationHelper.reGeocodeSearchAoiList(currentPoi.getLoc()[1], currentPoi.getLoc()[0], reGeocodeCallback);
                }
                notifyDataSetChanged();

            }
        };

        public LocationViewHolder(View itemView) {
            super(itemView);
            locationText = itemView.findViewById(R.id.isel_location);
            locationIcon = itemView.findViewById(R.id.isel_location_icon);
            checkIcon = itemView.findViewById(R.id.isel_check);
            letterText = itemView.findViewById(R.id.isel_letter_text);
            dividerLineView = itemView.findViewById(R.id.isel_line);
            initPoiList(itemView);
            this.itemView = itemView;
            // Style 1 uses light accent text and a translucent white divider; other values use
            // dark text.
            if (style == 1) {
                locationText.setTextColor(0xFF28FA9B);
                dividerLineView.setBackgroundResource(R.color.white_alpha_10_color);
            } else {
                locationText.setTextColor(0xFF303C49);
                dividerLineView.setBackgroundResource(R.color.send_edit_forward_line);
            }
            // The holder is stored as the tag so the shared click listener can find its icon and
            // locationFailed flag.
            locationText.setTag(this);
            locationText.setOnClickListener(locationRefreshClick);
        }

        private void initPoiList(View rootView) {
            poiRecycler = rootView.findViewById(R.id.isel_poi_recyclerview);
            // Overwrites the shared field, so refreshPoiList scrolls the chip row of the newest
            // location holder.
            poiRecyclerView = poiRecycler;
            LinearLayoutManager layoutManager = new LinearLayoutManager(RBApplication.getInstance());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            poiRecycler.setLayoutManager(layoutManager);
            poiAdapter = new PoiAoiAdapter();
            poiRecycler.setAdapter(poiAdapter);
        }

        @Override
        public String flagText() {
            return letterText.getText().toString();
        }

        @Override
        public View flagView() {
            return letterText;
        }

        @Override
        public boolean isShowFlag() {
            return dividerLine;
        }

        @Override
        public int position() {
            return position;
        }

        /**
         * Chips in order: each AOI in aoiList, then up to MAX_PREVIEW_POI POIs, then one
         * more-locations chip. Example: 1 AOI and 12 POIs give 1 + 8 + 1 = 10 chips, where
         * positions 1 to 8 show poiList indexes 0 to 7 and position 9 is the more chip.
         */
        private class PoiAoiAdapter extends RecyclerView.Adapter {
            /**
             * moreType marks the POI chips and poiType marks the final chip; onCreateViewHolder
             * maps them to PoiNameViewHolder and MorePoiViewHolder respectively.
             */
            private final int aoiType = 100;
            private final int moreType = 101;
            private final int poiType = 102;

            @Override
            public int getItemCount() {
                return Math.min(poiList.size(), MAX_PREVIEW_POI) + 1 + aoiList.size();
            }

            @Override
            public PoiNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_edit_poi, parent, false);
                // All three kinds inflate the same chip layout and differ only in click handling
                // and binding.
                if (viewType == aoiType) {
                    return new AoiViewHolder(view);
                } else if (viewType == moreType) {
                    return new PoiNameViewHolder(view);
                } else {
                    return new MorePoiViewHolder(view);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // AOI chips come first, every position before the last is a POI chip, and the last
                // position is always the more chip.
                if (position < aoiList.size()) {
                    return aoiType;
                } else if (position < getItemCount() - 1) {
                    return moreType;
                } else {
                    return poiType;
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // AoiViewHolder and MorePoiViewHolder extend PoiNameViewHolder, so they must be
                // tested before the plain case. POI positions are shifted by the AOI count to
                // index poiList.
                if (holder instanceof AoiViewHolder) {
                    bindAoiItem((AoiViewHolder) holder, position);
                } else if (holder instanceof MorePoiViewHolder) {
                    bindMoreItem((MorePoiViewHolder) holder);
                } else if (holder instanceof PoiNameViewHolder) {
                    bindPoiItem((PoiNameViewHolder) holder, position - aoiList.size());
                }
            }

            class PoiNameViewHolder extends RecyclerView.ViewHolder {
                TextView poiNameText;

                View itemView;

                public PoiNameViewHolder(View itemView) {
                    super(itemView);
                    this.poiNameText = itemView.findViewById(R.id.isep_poi_name);
                  this.itemView = itemView;
                    // Plain POI chips use the shared poiClick; both subclasses replace this
                    // listener in their own constructors.
                    poiNameText.setOnClickListener(poiClick);
                }

            }

            class MorePoiViewHolder extends PoiNameViewHolder {
                public MorePoiViewHolder(View itemView) {
                    super(itemView);
                    // Replaces the inherited poiClick, so the last chip opens the POI picker with
                    // request code 17 instead of selecting a POI.
                    poiNameText.setOnClickListener(v -> {
                        RBActivityLauncherUtils.enterPoiSelectActivityForResult(activityRef.get(), 17, currentPoi, aoiBean,upperAoiBean);
                    });
                }
            }

            class AoiViewHolder extends PoiNameViewHolder {

                public AoiViewHolder(View itemView) {
                    super(itemView);
                    poiNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is the aoiList index set by bindAoiItem.
                            int pos = (Integer) v.getTag();
                            if (pos < 0 || pos >= aoiList.size()) {
                                return;
                            }
                            AoiBean aoi = aoiList.get(pos);
                            if (aoi == null) {
                                return;
                            }
                            // Re-tapping the selected AOI only acts when a POI is also chosen and
                            // the AOI is minimum level: it drops the POI so the AOI alone applies.
                            // Otherwise an AOI cannot be deselected, and a toast says so.
                            if (AMapManager.isSameAoi(aoi, selectedAoiBean)) {
                                if (currentPoi != null && "minLevel".equals(aoi.getAoiLevel())) {
                                    currentPoi = null;
                                    SendEditAdapter.this.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(RBApplication.getInstance(), R.string.uncancel_aoi,
                                            Toast.LENGTH_SHORT);
                                }
                            } else {
                                // Picking the upper AOI drops the POI and makes sure the base AOI
                                // is also a chip, so the user can switch back. upperAoiAdded lets
                                // the reverse-geocode callback restore that chip after the chips
                                // are rebuilt.
                                selectedAoiBean = aoi;
                                if ("upperLevel".equals(aoi.getAoiLevel())) {
                                    currentPoi = null;
                                    boolean added = false;
                                    // Scans for the base AOI so that repeated switches do not add
                                    // it twice.
                                    for (int i = 0; i < aoiList.size(); i++) {
                                        if (AMapManager.isSameAoi(aoiList.get(i), aoiBean)) {
                                            added = true;
                                        }
                                    }
                                    if (!added) {
                                        aoiList.add(aoiBean);
                                        upperAoiAdded = true;
                                    }
                                }
                                // The outer adapter is refreshed because the location row's
                                // address text also depends on selectedAoiBean and currentPoi.
                                SendEditAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            private void bindAoiItem(AoiViewHolder viewHolder, int i) {
                if (i < 0 || i >= aoiList.size()) {
                    return;
                }
                AoiBean aoi = aoiList.get(i);
                if (aoi == null) {
                    return;
                }
                // An AOI chip is highlighted only while it is selected and no POI is chosen, so a
                // chosen POI takes the highlight away from its AOI.
                if (AMapManager.isSameAoi(aoi, selectedAoiBean) && currentPoi == null) {
                    viewHolder.poiNameText.setBackgroundResource(R.drawable.common_shape_corner_green);
                    viewHolder.poiNameText.setTextColor(0xFF2E3033);
                } else {
                    viewHolder.poiNameText.setBackgroundResource(R.drawable.shape_corner_alpha_15_white);
                    viewHolder.poiNameText.setTextColor(0xFFFFFFFF);
                }
                viewHolder.poiNameText.setText(aoi.getAoiName());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.poiNameText.getLayoutParams();
                // The right margin is reset on each bind because holders are recycled and the more
                // chip sets its own right margin.
                params.rightMargin = 0;
                viewHolder.poiNameText.setLayoutParams(params);
                // The chip's index in aoiList is read back by the AoiViewHolder click listener.
                viewHolder.poiNameText.setTag(i);
            }

            private void bindPoiItem(PoiNameViewHolder viewHolder, int i) {
                // i has already been shifted by the AOI count, so it indexes poiList directly.
                if (i < 0 || i >= poiList.size()) {
                    return;
                }
                PoiBean poi = poiList.get(i);
                //判断该poi是否为被选中的currentPoi
                if (AMapManager.isSamePoi(poi, currentPoi)) {
                    viewHolder.poiNameText.setBackgroundResource(R.drawable.common_shape_corner_green);
                    viewHolder.poiNameText.setTextColor(0xFF2E3033);
                } else {
                    viewHolder.poiNameText.setBackgroundResource(R.drawable.shape_corner_alpha_15_white);
                    viewHolder.poiNameText.setTextColor(0xFFFFFFFF);
                }
                viewHolder.poiNameText.setText(poi.getPoiName());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.poiNameText.getLayoutParams();
                params.rightMargin = 0;
                viewHolder.poiNameText.setLayoutParams(params);
                viewHolder.poiNameText.setTag(i);
            }


            private void bindMoreItem(MorePoiViewHolder holder) {
                holder.poiNameText.setText(R.string.more_location);
                holder.poiNameText.setBackgroundResource(R.drawable.shape_corner_alpha_15_white);
                holder.poiNameText.setTextColor(0xFFFFFFFF);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.poiNameText.getLayoutParams();
                // The last chip copies its left margin to the right so the row ends with the same
                // spacing.
                params.rightMargin = params.leftMargin;
                holder.poiNameText.setLayoutParams(params);
            }
        }
    }

    /**
     * One contact row. bindContactHeader sets the section header letter and whether it shows on
     * each bind, and the item tag carries the contact index for contactClickListener.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder implements FlagSource{
        SimpleDraweeView avatarView;
        TextView nicknameText;
        ImageView checkIcon;
        TextView letterText;
        View dividerLine;
        boolean showLetter;
        int position;
        View itemView;
        View searchButton;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.ise_avatar);
            nicknameText = itemView.findViewById(R.id.ise_nickname);
            checkIcon = itemView.findViewById(R.id.ise_check);
            letterText = itemView.findViewById(R.id.ise_letter_text);
            searchButton = itemView.findViewById(R.id.ise_search);
            // Forwarded at click time; bindContactHeader shows this button only on the first
            // recent row in group mode.
            searchButton.setOnClickListener(v -> {
                if (searchClickListener != null) {
                    searchClickListener.onClick(v);
                }
            });
            dividerLine = itemView.findViewById(R.id.ise_line);
            this.itemView = itemView;
            itemView.setOnClickListener(contactClickListener);
            if (style == 1) {
                nicknameText.setTextColor(0xFFFFFFFF);
                dividerLine.setBackgroundResource(R.color.white_alpha_10_color);
            } else {
                nicknameText.setTextColor(0xFF303C49);
                dividerLine.setBackgroundResource(R.color.send_edit_forward_line);
            }
        }

        @Override
        public String flagText() {
            return letterText.getText().toString();
        }

        @Override
        public View flagView() {
            return letterText;
        }

        @Override
        public boolean isShowFlag() {
            return showLetter;
        }

        @Override
        public int position() {
            return position;
        }
    }

    /**
     * Stores loc as longitude then latitude, the order poiClick relies on when it passes index 1
     * first.
     */
    private PoiBean buildPoi(String poiId, String poiName, double lat, double
            lon) {
        PoiBean poi = new PoiBean();
        poi.setPoiId(poiId);
        poi.setPoiName(poiName);
        poi.setLoc(new Double[]{lon,lat});
        return poi;
    }
    /**
     * Builds the address from the selected AOI, falling back to currentAoiName and currentCity,
     * and adds the POI name only when it exists and differs from the AOI name. Example: AOI "Park"
     * with POI "Park" shows only the city and AOI, while POI "Gate" is appended.
     */
    private void bindLocationItem(LocationViewHolder locationViewHolder) {
        StringBuilder addressString = new StringBuilder();
        String poiName = currentPoi == null ? "" : currentPoi.getPoiName();
        String aoiName = selectedAoiBean == null
                ? currentAoiName
                : selectedAoiBean.getAoiName();
        String cityName = selectedAoiBean == null ? currentCity : selectedAoiBean.getCity();
        if (TextUtils.isEmpty(poiName) || poiName.equals(aoiName)) {
            addressString.append(StringUtils.combineCityAndAoiName(cityName, aoiName));
        } else {
            addressString
                    .append(StringUtils.combineCityAoiPoiName(cityName, aoiName, currentPoi.getPoiName()));
        }
        // An empty address marks the row as failed: the text switches to the retry prompt and a
        // tap retries location instead of opening the picker.
        locationViewHolder.locationFailed = TextUtils.isEmpty(addressString.toString());
        if (locationViewHolder.locationFailed) {
            locationViewHolder.locationText.setText(
                    RBApplication.getInstance().getString(R.string.feed_location_failed_retry));
            locationViewHolder.locationIcon.setImageResource(R.drawable.icon_send_location_refresh);
        } else {
            locationViewHolder.locationText.setText(addressString.toString());
            locationViewHolder.locationIcon.setImageResource(R.drawable.icon_feed_aoi);
        }
        // The check icon is always hidden here; its tint is still set from style and
        // locationSelected.
        locationViewHolder.checkIcon.setVisibility(View.GONE);
        if (style == 0 && !locationSelected) {
            locationViewHolder.checkIcon.setColorFilter(tintColor);
        } else {
            locationViewHolder.checkIcon.clearColorFilter();
        }
        // The location row always reports position 0 and a shown flag to FlagSource users.
        locationViewHolder.position = 0;
        locationViewHolder.dividerLine = true;
        // The chip adapter reads the outer lists directly, so it is refreshed on each bind. With
        // no POIs the whole chip row is hidden, AOI and more chips included.
        locationViewHolder.poiAdapter.notifyDataSetChanged();
        if (poiList.size() > 0) {
            locationViewHolder.poiRecycler.setVisibility(View.VISIBLE);
        } else {
            locationViewHolder.poiRecycler.setVisibility(View.GONE);
        }
    }
    private void bindPhotoWallItem(PhotoWallViewHolder photoWallViewHolder) {
        photoWallViewHolder.photoWallCheck.setSelected(photoWallSelected);
    }
    /**
     * position is the contact index left after onBindViewHolder removed the top rows, not the
     * adapter position.
     */
    private void bindContactItem(ContactViewHolder viewHolder, int position) {
        SendContactBean contact = getContactAt(position);
        // The tag stores the contact index so contactClickListener can find the bean through
        // getContactAt.
        viewHolder.itemView.setTag(position);
        RoundingParams roundingParams = viewHolder.avatarView.getHierarchy().getRoundingParams();
        // 群组头像为方形，个人头像为圆形
        if (contact.isTribe()) {
            roundingParams.setRoundAsCircle(false);
        } else {
            roundingParams.setRoundAsCircle(true);
        }
        viewHolder.avatarView.getHierarchy().setRoundingParams(roundingParams);
        if (contact.isTribe() && RBMsgManager.getInstance().isOfficalTribe(contact.getId())) {
            Uri uri = Uri.parse("res://" + viewHolder.itemView.getContext().getPackageName() + "/2131231729");
            viewHolder.avatarView.setImageURI(uri);
        } else if (contact.isTribe() && RBMsgManager.getInstance().isLanLanFansTribe(contact.getId())) {
            Uri uri = Uri.parse("res://" + viewHolder.itemView.getContext().getPackageName() + "/2131231728");
            viewHolder.avatarView.setImageURI(uri);
        } else if (TextUtils.isEmpty(contact.getAvatar())) {
            Uri uri = Uri.parse("res://" + viewHolder.itemView.getContext().getPackageName() + "/2131231682");
            viewHolder.avatarView.setImageURI(uri);
        } else {
            viewHolder.avatarView.setImageURI(contact.getAvatar());
        }
        // Selection is checked with contains, so it follows SendContactBean equality rather than
        // the row position.
        viewHolder.checkIcon.setSelected(selectedContacts.contains(contact));
        // In style 0 only unchecked icons get the tint; checked icons and style 1 show their own
        // colors.
        if (style == 0 && !viewHolder.checkIcon.isSelected()) {
            viewHolder.checkIcon.setColorFilter(tintColor);
        } else {
            viewHolder.checkIcon.clearColorFilter();
        }
        viewHolder.nicknameText.setText(contact.getNickName());
        bindContactHeader(viewHolder, position);
        viewHolder.position = position;
    }
    /**
     * Replaces the whole selection, and null clears it; both the rows and the reported count are
     * refreshed.
     */
    public void addChoiceUser(List<SendContactBean> list) {
        selectedContacts.clear();
        if(list != null) {
            selectedContacts.addAll(list);
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }
    public AoiBean getChoiceAoiBean() {
        // Returns the picked AOI chip if any, otherwise the base AOI, which can itself be null
        // before any AOI arrives.
        return selectedAoiBean == null ? aoiBean : selectedAoiBean;
    }
    public PoiBean getChoicePoiBean() {
        return currentPoi;
    }
    public List<SendContactBean> getChoiceUser() {
        // Returns the adapter's own list, so callers see later changes, and a change they make
        // alters the selection.
        return selectedContacts;
    }
    public boolean hasPoiData() {
        return !poiList.isEmpty();
    }
    public boolean isChoiceLocation() {
        return locationSelected;
    }
    public boolean isChoicePhotoWall() {
        return photoWallSelected;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LocationViewHolder) {
            bindLocationItem((LocationViewHolder) holder);
        } else if (holder instanceof ContactViewHolder) {
            // Converts the adapter position to a contact index by removing the top rows: two in
            // group mode, one in friend mode, and one more in dark mode. Example in group dark
            // mode: position 3 becomes index 0. The search and tip rows need no binding, and the
            // visibility row sets itself up in its constructor.
            int offset = mode == TYPE_GROUP ? position - 2 : position - 1;
            if (darkMode) {
                offset --;
            }
            bindContactItem((ContactViewHolder) holder, offset);
        } else if (holder instanceof PhotoWallViewHolder) {
            bindPhotoWallItem((PhotoWallViewHolder) holder);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cases match the types returned by getItemViewType.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_edit_location, parent, false);
                return new LocationViewHolder(view);
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_edit, parent, false);
                return new ContactViewHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_edit_content_visible, parent, false);
                return new StoryOptionsViewHolder(view);
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_edit_photo_wall, parent, false);
                return new PhotoWallViewHolder(view);
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_edit_add_friend_tip, parent, false);
                // The tip row is static, so a plain anonymous holder is enough.
                return new RecyclerView.ViewHolder(view) {
                };
            }
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_search_view, parent, false);
                return new SearchViewHolder(view);
            }
        }
        // getItemViewType only returns 0 to 5, so this line is not reached for its types.
        return null;
    }
    /**
     * A null list empties the care section; the current selection is kept.
     */
    public void refreshCareList(List<SendContactBean> list) {
        careContacts.clear();
        if(list != null) {
            careContacts.addAll(list);
        }
        notifyDataSetChanged();
    }
    /**
     * Keeps currentPoi at the front and drops list entries equal to it, so it stays among the
     * first chips. A null or empty list leaves poiList empty, currentPoi included, while the
     * currentPoi field stays set.
     */
    public void refreshPoiList(List<PoiBean> list) {
        poiList.clear();
        if (list != null && list.size() > 0) {
            if (currentPoi != null) {
                poiList.add(currentPoi);
                for (PoiBean poi : list) {
                    if (!AMapManager.isSamePoi(poi,currentPoi)) {
                        poiList.add(poi);
                    }
                }
            } else {
                poiList.addAll(list);
            }
            // Scrolls the chip row back to the first chip so the new list is seen from its start.
            if (poiRecyclerView != null) {
                RecyclerView.LayoutManager layoutManager = poiRecyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
                }
            }
        }
        notifyDataSetChanged();
    }
    public void refreshRecentList(List<SendContactBean> list) {
        recentContacts.clear();
        if(list != null) {
            recentContacts.addAll(list);
        }
        notifyDataSetChanged();
    }
    /**
     * A null argument is ignored. selectedAoiBean is left alone, so a previously picked AOI chip
     * still wins in bindLocationItem and getChoiceAoiBean.
     */
    public void setAoiBean(AoiBean aoiBean1) {
        if (aoiBean1 == null) {
            return;
        }

        this.currentAoiName = aoiBean1.getAoiName();
        this.currentCity = aoiBean1.getCity();
        aoiBean = aoiBean1;
        LogUtils.i("loc", "mAoiBean " + aoiBean.toString());
        notifyDataSetChanged();
    }
    private ReGeocodeListCallback reGeocodeCallback = new ReGeocodeListCallback() {
        @Override
        public void onReGeocodeListResult(int errorCode, AoiRegeoListVO response) {
            // An empty or failed result only shows a toast and leaves all location state as it
            // was.
            if (response == null || response.getList() == null || response.getList().size() == 0) {
                ToastUtils.show(RBApplication.getInstance(), R.string.regeo_failed,
                        Toast.LENGTH_SHORT);
                return;
            }
            List<AoiBean> aoiBeans = response.getList();
            for (int i = 0; i < aoiBeans.size(); i++) {
                AoiBean aoiBean = aoiBeans.get(i);
                if (aoiBean == null) {
                    continue;
                }
                // A minimum-level or unlabeled entry becomes the new base AOI and is announced to
                // aoiChangeListener; if several match, the last one wins.
                if ("minLevel".equals(aoiBean.getAoiLevel())
                        || TextUtils.isEmpty(aoiBean.getAoiLevel())) {
                    aoiId = aoiBean.getAoiId();
                    currentAoiName = aoiBean.getAoiName();
                    currentCity = aoiBean.getCity();
                    SendEditAdapter.this.aoiBean = aoiBean;
                    if (aoiChangeListener != null) {
                        aoiChangeListener.onAoiChanged(aoiBean);
                    }
                } else if ("upperLevel".equals(aoiBean.getAoiLevel())) {
                    // An upper-level entry resets the AOI chips to just that AOI through
                    // setUpperAoiBean.
                    setUpperAoiBean(aoiBean);
                }

            }
            // aoiBean here is the field, since the loop variable is out of scope. After
            // setUpperAoiBean rebuilt the chips, the base AOI is appended again if the user had
            // switched to the upper AOI.
            if (upperAoiAdded) {
                aoiList.add(aoiBean);
            }
            notifyDataSetChanged();
        }
    };
    /**
     * Shows a header on the first recent row, on the first care row, and on each all-contacts row
     * whose pinyin initial differs from the previous row. Example: all-contacts pinyin "an",
     * "bai", "bo" get the headers A, B and none.
     */
    private void bindContactHeader(ContactViewHolder viewHolder, int position) {
        if (position < recentContacts.size()) {
            //如果有最新联系人
            viewHolder.letterText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            if (mode == TYPE_GROUP) {
                viewHolder.searchButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.searchButton.setVisibility(View.GONE); // 选好友都不展示
            }
            viewHolder.letterText.setText(R.string.recent_contant);
            viewHolder.showLetter = position == 0;
        } else if (position >= recentContacts.size() && position < recentContacts.size() + careContacts.size()) {
            //有特别关心的人
            viewHolder.letterText.setVisibility(position == recentContacts.size() ? View.VISIBLE : View.GONE);
            viewHolder.searchButton.setVisibility(View.GONE);

            viewHolder.letterText.setText(R.string.special_friend_title);
            viewHolder.showLetter = position == recentContacts.size();
        } else {
            viewHolder.searchButton.setVisibility(View.GONE);
            //联系人，计算首字母
            position = position - careContacts.size() - recentContacts.size();
            SendContactBean c = allContacts.get(position);
            // Without pinyin the method returns early, so the header view and showLetter keep
            // whatever the holder held from its last bind.
            if (TextUtils.isEmpty(c.getNamePinyin())) {
                return;
            }
            // Initials are uppercased so that "a" and "A" fall under the same header.
            char letter = c.getNamePinyin().toUpperCase().charAt(0);
            if (position == 0) {
                setLetterText(viewHolder.letterText, String.valueOf(letter), true);
                viewHolder.showLetter = true;
            } else {
                String prevC = allContacts.get(position - 1).getNamePinyin();
                // A previous contact without pinyin hides this row's header even if the initial is
                // new.
                if (TextUtils.isEmpty(prevC)) {
                    setLetterText(viewHolder.letterText, null, false);
                    viewHolder.showLetter = false;
                    return;
                }
                char prevLetter = prevC.toUpperCase().charAt(0);
                if (letter == prevLetter) {
                    setLetterText(viewHolder.letterText, null, false);
                    viewHolder.showLetter = false;
                } else {
                    setLetterText(viewHolder.letterText, String.valueOf(letter), true);
                    viewHolder.showLetter = true;
                }
            }
        }
    }
    /**
     * letter is only applied when show is true, so null is fine for hidden headers.
     */
    private void setLetterText(TextView letterText, String letter, boolean show) {
        if (show) {
            letterText.setVisibility(View.VISIBLE);
            letterText.setText(letter);
        } else {
            letterText.setVisibility(View.GONE);
        }
    }
    public void setAoiChangeListener(AoiChangeListener aoiChangeListener) {
        this.aoiChangeListener = aoiChangeListener;
    }
    public void setCurrentPoi(PoiBean currentPoi) {
        // A non-null POI is put at the front of poiList when no equal POI is listed, or becomes
        // the only entry of an empty list; null just clears the choice.
        this.currentPoi = currentPoi;
        if (currentPoi != null) {
            if (!poiList.isEmpty()) {
                boolean added = false;
                for (PoiBean poi : poiList) {
                    if (AMapManager.isSamePoi(poi, this.currentPoi)) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    poiList.add(0, this.currentPoi);
                }
            } else {
                poiList.add(this.currentPoi);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Replaces all three contact lists and clears the selection; the new count is not reported to
     * the selection listener here.
     */
    public void setData(List<SendContactBean> careList, List<SendContactBean> recentList,
                        List<SendContactBean> allList) {
        careContacts.clear();
        recentContacts.clear();
        allContacts.clear();
        selectedContacts.clear();
        if(careList != null) {
            careContacts.addAll(careList);
        }
        if(recentList != null) {
            recentContacts.addAll(recentList);
        }
        if(allList != null) {
            allContacts.addAll(allList);
        }
        notifyDataSetChanged();
    }
    public void setItemChangedListener(SelectionChangeListener itemChangedListener) {
        this.selectionListener = itemChangedListener;
    }
    public void setLocation(String aoi, String city) {
        // Sets the fallback address used when no AOI chip is selected.
        this.currentAoiName = aoi;
        this.currentCity = city;
        notifyDataSetChanged();
    }
    public void setPoiAreaInfo(boolean poiAreaOpen, String aoiId, List<PoiAreaBean> poiAreaList) {
        this.poiAreaFlag = poiAreaOpen;
        this.aoiId = aoiId;
        this.poiAreaList = poiAreaList;
    }
    public void setSearchClickListener(View.OnClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    /**
     * Updates the flag read by the visibility row's constructor and reports the current count; no
     * rows are rebound here.
     */
    public void setShowOnlySelfVisibility(boolean show) {
        this.showOnlySelf = show;
        notifySelectionChanged();
    }
    public void setShuWeiPoiBean(String poiId, String poiName, double lat, double
            lon) {
        // Matches POIs by name rather than isSamePoi. It returns at once when currentPoi already
        // has this name, reuses a listed POI with the same name, or inserts a newly built one at
        // the front, and whichever is found or built becomes currentPoi.
        if (currentPoi != null && currentPoi.getPoiName().equals(poiName)) {
            return;
        }
        PoiBean poi = buildPoi(poiId, poiName, lat, lon);
        if (this.poiList.isEmpty()) {
            this.poiList.add(poi);
            currentPoi = poi;
        } else {
            boolean added = false;
            for (PoiBean tpoi : poiList) {
                if (tpoi.getPoiName().equals(poiName)) {
                    added = true;
                    currentPoi = tpoi;
                    break;
                }
            }
            if (!added) {
                poiList.add(0, poi);
                currentPoi = poi;
            }
        }
        notifyDataSetChanged();
    }
    public void setStoryCallback(StoryCallback callback) {
        this.storyCallback = callback;
    }
    public void setStyle(int style) {
        this.style = style;
    }

    public void setUpperAoiBean(AoiBean upperAoiBean) {
        // Resets the AOI chips to only the upper AOI, or to none for null; the base AOI chip has
        // to be added again by the caller, as the reverse-geocode callback does.
        this.upperAoiBean = upperAoiBean;
        aoiList.clear();
        if (upperAoiBean != null) {
            aoiList.add(upperAoiBean);
        }
        notifyDataSetChanged();
    }

    public void updateStories(boolean shouldReplace, List<FeedStoryDetailModel> list) {
        // shouldReplace true replaces the stories and false appends a further page; before the
        // visibility row exists only the list changes.
        if (shouldReplace) { stories.clear(); }
        if (list != null) { stories.addAll(list); }
        if (storyAdapter != null) {
            storyAdapter.notifyDataSetChanged();
        }
    }

    public void onCreateStoryResult(String storyIdStr, String name) {
        // storyIdStr must be a decimal long, since Long.parseLong throws NumberFormatException
        // otherwise. The new story goes to the front and becomes the selection.
        FeedStoryDetailModel storyDetailModel = new FeedStoryDetailModel();
        storyDetailModel.setStoryId(Long.parseLong(storyIdStr));
        storyDetailModel.setName(name);
        stories.add(0, storyDetailModel);
        selectedStory = storyDetailModel;
        // storyRecyclerView is set together with storyAdapter in initStoryList, so this one check
        // covers both.
        if (storyAdapter != null) {
            storyRecyclerView.scrollToPosition(0);
            storyAdapter.notifyDataSetChanged();
        }
    }


    public interface SelectionChangeListener {
        /**
         * 选中个数变化
         * @param count 当前已选择的个数
         */
        void onSeletedCountChanged(int count);
    }
    private void notifySelectionChanged() {
        // Recomputes the count from the current flags and the selection, and reports it even when
        // it has not changed.
        int selectedCount = getSelectedCount();
        if (selectionListener != null) {
            selectionListener.onSeletedCountChanged(selectedCount);
        }
    }
    public interface AoiChangeListener {
        void onAoiChanged(AoiBean aoiBean);
    }
    /**
     * Lets holders expose their header label view, its text, whether it is shown, and the row
     * position they recorded at bind time.
     */
    public interface FlagSource {
        String flagText();
        View flagView();
        boolean isShowFlag();
        int position();
    }

    public interface VisibleChangeListener {
        void onVisibleChanged(String value, boolean form);
    }
    public void setVisibleChangeListener(VisibleChangeListener visibleChangeListener) {
        this.visibleChangeListener = visibleChangeListener;
    }
    private SelectionChangeListener selectionListener;
    private VisibleChangeListener visibleChangeListener;

    private View.OnClickListener contactClickListener = v -> {
        // Toggles the contact found at the index stored in the row tag, using contains and remove,
        // so SendContactBean equality decides what counts as the same contact. All rows are
        // rebound and the new count is reported.
        SendContactBean c = getContactAt((int) v.getTag());
        if (selectedContacts.contains(c)) {
            selectedContacts.remove(c);
        } else {
            selectedContacts.add(c);
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    };

    private void syncCurrentPoi() {
        boolean inList = false;
        for (PoiBean poi : poiList) {
            if (AMapManager.isSamePoi(poi, currentPoi)) {
                currentPoi = poi; // 更新一下
                inList = true;
                break;
            }
        }
        if (!inList) {
            currentPoi = null;
        }
    }
    public interface StoryCallback {
        void onLoadMoreStory();
    }

    /**
     * Maps a contact index to recent, then care, then all contacts. Example with 2 recent and 1
     * care: index 1 is recent, 2 is care, and 5 is allContacts index 2. An index past all three
     * lists throws IndexOutOfBoundsException.
     */
    private SendContactBean getContactAt(int pos) {
        if (pos < recentContacts.size()) {
            return recentContacts.get(pos);
        } else if (pos >= recentContacts.size() && pos < recentContacts.size() + careContacts.size()) { // 特别关心
            pos = pos - recentContacts.size();
            return careContacts.get(pos);
        } else { // 全部
            pos = pos - careContacts.size() - recentContacts.size();
            return allContacts.get(pos);
        }
    }

}
