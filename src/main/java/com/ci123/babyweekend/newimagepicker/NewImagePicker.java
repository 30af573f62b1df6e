/*
 * Lets the user pick up to MAX images from the device's media store, shown in a grid and grouped
 * into folders. initView reads MAX, key and from from the launching intent, may restore an earlier
 * selection through SPUtils, and starts getImages. A worker thread runs searchRecentPhotos and
 * then searchAlbum, and message 1 on the handler brings control back to the UI thread to fill the
 * grid and build the folder popup. Tapping a cell opens ImageShowActivity with the current list
 * and selection, and its result replaces the selection and re-marks grid cells. The finish button
 * saves the selection under key and returns RESUTL_CODE.
 */
package com.ci123.babyweekend.newimagepicker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.BaseActivity;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.SDCardUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own listener for clicks, grid taps, scrolling, folder choices and adapter selection
 * changes.
 */
public class NewImagePicker extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ImageDirPopupWindow.ImageDirPopupWindowListener, ImagePickerAdapter.CalTotalCallBack {
	/**存放图片文件夹的set*/
	private HashSet<String> dirPathHashSet = new HashSet<String>();
	/**为ListDirPopupWindw提供数据源*/
	private List<ImageFolder> imageFolderList = new ArrayList<ImageFolder>();
	/**为adapter提供数据源*/
	private ArrayList<String> imagePathList =  new ArrayList<String>();
	/**自定义PopWindow*/
	private ImageDirPopupWindow imageDirPopupWindow;

	private ImagePickerAdapter adapter;
	private ProgressDialog progressDialog;

	private GridView gridView;
    private TextView album_finish;
	private RelativeLayout bottom;
	private TextView dirName;
	private TextView count;
	/**
	 * Shared with the adapter by reference, so later updates clear and refill it instead of
	 * replacing it; initView may swap it for the SPUtils result before the adapter is built.
	 */
	private List<String>  selectedImagePath  = new LinkedList<String>();
	/**
	 * Paths kept by searchRecentPhotos, at most 30, newest taken first; backs the first folder in
	 * the popup.
	 */
	private List<String>  recentImagePathList  = new ArrayList<String>();
	/**
	 * Grid positions, as strings, currently marked selected; onActivityResult unmarks these before
	 * marking the returned ones.
	 */
	private List<String>  positionList  = new ArrayList<String>();
	private TextView blackBg;

	/**最多可以选择的图片张数*/
	private int MAX = 4;

	/**
	 * Index in imageFolderList of the folder on show; 0 is the recent folder whenever one was
	 * found.
	 */
	private int currentPosition = 0;

	/**
	 * Used both as that folder's display name and as its dir path, which onPopWindowItemClick
	 * compares to recognise it.
	 */
	private String recent = "最近图片";

	private String key = "";
	private String from = "";

	/**
	 * Created on the main thread, so the handling runs there, and only after the worker has filled
	 * both lists and sent message 1.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				progressDialog.dismiss();
				data2View();
				// The popup exists only from here on; until then the dirName click is ignored by
				// the null check in onClick.
				initListDirPopupWindw();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_imagepicker);
		initView();
	}

	private void initView(){
		ImageView albumCancel = (ImageView) findViewById(R.id.album_cancel);
		album_finish = (TextView) findViewById(R.id.album_finish);
		gridView = (GridView) findViewById(R.id.gridView);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		dirName = (TextView) findViewById(R.id.dirName);
		count = (TextView) findViewById(R.id.count);
		blackBg = (TextView)findViewById(R.id.black_bg);
		MAX = getIntent().getIntExtra("MAX", 4);
		key = getIntent().getStringExtra("key");

		from = getIntent().getStringExtra("from");
		// For these three callers the selection starts empty instead of being restored from
		// SPUtils under key.
		if (!"diarypublish".equals(from) && !"diarydetail_edit".equals(from) && !"mybox_upload_input_pic".equals(from)){
			selectedImagePath = SPUtils.getSeletedImages(this,key);
		}
		showSize(selectedImagePath.size());

		// The adapter gets the live path and selection lists plus MAX, and reports selection
		// changes back through the CalTotalCallBack methods below.
		adapter = new ImagePickerAdapter(this,imagePathList,MAX,selectedImagePath);
		gridView.setAdapter(adapter);
		adapter.setCalTotalCallBack(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		// Runs after the adapter is attached, because the handler's data2View notifies it.
		getImages();
		albumCancel.setOnClickListener(this);
		album_finish.setOnClickListener(this);
		dirName.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.album_cancel:
				onBackPressed();
				break;
			case R.id.album_finish:
				SPUtils.saveSelectedImags(this,key,selectedImagePath);
				Intent intent = new Intent();

				// For this caller only the first selected path is returned, and finishing is
				// refused with a toast while nothing is selected.
				if ("mybox_upload_input_pic".equals(from)){

					if (selectedImagePath == null || selectedImagePath.size() <= 0){
						ToastUtils.showToast(this,"最少选择一张图片");
						return;
					}
					intent.putExtra("mybox_upload_pic_path",selectedImagePath.get(0));
				}

				setResult(RESUTL_CODE,intent);
				finish();
				overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
				break;
			case R.id.dirName:
				if (imageDirPopupWindow == null)
					break;
				blackBg.setVisibility(View.VISIBLE);
				imageDirPopupWindow.showAsDropDown(bottom, 0, 0);
				break;
		}
	}


	/**
	 * Queries JPEG and PNG images wider and taller than 480, sorted by DATE_TAKEN descending; the
	 * LIMIT appended to the sort order caps the rows at 30.
	 */
	private void searchRecentPhotos() {
			ContentResolver resolver = getContentResolver();
			Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Cursor mCursor = resolver.query(uri, null,MediaStore.Images.Media.MIME_TYPE+" in ('image/jpeg','image/png') "
					+ "and width>480 and height>480",null, MediaStore.Images.Media.DATE_TAKEN+" DESC LIMIT 30");
			ImageFolder imageFolder = new ImageFolder();
			String cover = null;
			if (mCursor.moveToFirst()) {
				do {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

					String size =  mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					// Rows with an empty path or a size of 0 are skipped and never become the
					// cover.
					if (TextUtils.isEmpty(size) || TextUtils.isEmpty(path) || Float.parseFloat(size) == 0)
						continue;
					if (cover == null){
						imageFolder.setDirPath(recent);
						imageFolder.setFirstImgPath(path);
						cover = path;
					}
					recentImagePathList.add(path);
				} while (mCursor.moveToNext());
			}
			// The recent folder is added only when at least one path was kept, so it is index 0
			// only in that case.
			int size = recentImagePathList.size();
			if (size > 0){
				imageFolder.setCount(size);
				imageFolder.setDirName(recent);
				imageFolderList.add(imageFolder);
			}
			if (mCursor != null) {
				mCursor.close();
			}
    }

	/**
	 * 检索相册
	 */
	private void searchAlbum() {
			ContentResolver resolver = getContentResolver();
			Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Lists every JPEG and PNG row, oldest DATE_MODIFIED first, so the first row seen for
			// a bucket becomes that folder's first image.
			Cursor mCursor = resolver.query(uri, null,MediaStore.Images.Media.MIME_TYPE+"=? or "+MediaStore.Images.Media.MIME_TYPE+"=?",
					new String[]{"image/jpeg","image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
			String cover = null;
			if (mCursor.moveToFirst()) {
				do {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String bucketId = mCursor.getString(mCursor.getColumnIndex("bucket_id"));
					String folderName = mCursor.getString(mCursor.getColumnIndex("bucket_display_name"));
					String size =  mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					if (TextUtils.isEmpty(size) || TextUtils.isEmpty(path) || Float.parseFloat(size) == 0)
						continue;
					if (cover == null)
						cover = path;
					File parentFile = new File(path);
					// The path must exist on disk, and its parent directory becomes the folder's
					// path.
					if (!parentFile.exists()) continue;
					parentFile = parentFile.getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					// Later rows from an already seen bucket add nothing.
					if (dirPathHashSet.contains(bucketId)){
						continue;
					}
					dirPathHashSet.add(bucketId);

					ImageFolder imageFolder = new ImageFolder();
					imageFolder.setDirPath(dirPath);
					imageFolder.setDirName(folderName);
					imageFolder.setFirstImgPath(path);
					// The count comes from the directory on disk, not the media store: files
					// ending in .jpg, .png or .jpeg, ignoring case; for example a.JPG, b.png and
					// c.gif count as 2.
					String[] list = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.toLowerCase().endsWith(".jpg")||
									filename.toLowerCase().endsWith(".png")||
									filename.toLowerCase().endsWith(".jpeg"))
								return true;
							return false;
						}

					});
					// list is null when the directory cannot be listed, and that folder is then
					// left out.
					if (list != null){
						int picSize = list.length;
						imageFolder.setCount(picSize);
						imageFolderList.add(imageFolder);
					}
				} while (mCursor.moveToNext());
			}
			if (mCursor != null) {
				mCursor.close();
			}
			dirPathHashSet = null;
    }

	/**
	 * 利用ContentProvider在子线程中扫描手机中的图片，完成后通知handler更新界面
	 */
	private void getImages() {
		// Without a card there is no scan and no message 1, so the grid stays empty and the popup
		// is never built.
		if (!SDCardUtils.isSdcardExisting()) {
			Toast.makeText(this, "sd卡不存在~", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, "正在加载");
		// Not cancelable, so the user waits until message 1 dismisses it.
		progressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The recent folder is gathered first so that it sits at index 0 of
				// imageFolderList.
				searchRecentPhotos();
				searchAlbum();
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 为View绑定数据
	 */
	private void data2View() {
		// With no recent photos, the grid stays empty even if album folders were found, though the
		// handler still builds the popup.
		if (recentImagePathList.size() == 0 || recentImagePathList == null){
			Toast.makeText(this, "没有扫描到图片~", Toast.LENGTH_LONG).show();
			return;
		}
		imagePathList.clear();
		for (String path:recentImagePathList){
			imagePathList.add(path);
		}
		adapter.notifyDataSetChanged();
		// Index 0 is the recent folder here, since a non-empty recent list means
		// searchRecentPhotos added it first.
		ImageFolder imageFolder = imageFolderList.get(0);
		dirName.setText(imageFolder.getDirName());
		count.setText(imageFolder.getCount()+"张");
	}


	/**
	 * 初始化展示文件夹的popupWindw
	 */
	protected void initListDirPopupWindw() {
		imageDirPopupWindow = new ImageDirPopupWindow(this,imageFolderList,blackBg);
		imageDirPopupWindow.setImageDirPopupWindowListener(this);
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has
	 * been clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need
	 * to access the data associated with the selected item.
	 *
	 * @param parent   The AdapterView where the click happened.
	 * @param view     The view within the AdapterView that was clicked (this
	 *                 will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id       The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path_select = imagePathList.get(position);
		Intent intent = new Intent(this,ImageShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url",path_select);
		bundle.putInt("type",3);
		// Passes the whole visible list and the selection so the viewer can page through them and
		// change them; type 3 and MAX go along too.
		bundle.putStringArrayList("pathList",imagePathList);
		bundle.putSerializable("selectedImagePath",(Serializable)selectedImagePath);
		bundle.putInt("MAX",MAX);
		intent.putExtras(bundle);
		startActivityForResult(intent,REQUEST_CODE);
		overridePendingTransition(R.anim.zoom_in_pre, R.anim.zoom_out_pre);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE and RESUTL_CODE are both 11.
		if (requestCode==REQUEST_CODE&&resultCode==RESUTL_CODE) {
			List<String>   list = (List<String>) data.getSerializableExtra("selectedImagePath");
			List<String>  selectedPos = (List<String>) data.getSerializableExtra("selectedPositionList");

			try {
				if (list==null)
					return;
				for (String pos:positionList){
					// Reflectively calls setSelected(false) on each cell's R.id.isSelected view; a
					// Throwable from any position ends this loop but not the method.
					adapter.updateSpecialItem(gridView,Integer.valueOf(pos),R.id.isSelected,"setSelected",new Object[]{false},boolean.class);
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			try {
				for (String   pos:selectedPos){
                adapter.updateSpecialItem(gridView,Integer.valueOf(pos),R.id.isSelected,"setSelected",new Object[]{true},boolean.class);
                }
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			// Copies into the existing list so the adapter's reference stays current.
			selectedImagePath.clear();
			for (String path:list){
				selectedImagePath.add(path);
			}
			positionList.clear();
			positionList.addAll(selectedPos);
			showSize(selectedImagePath.size());
		}
	}

	public static final int REQUEST_CODE= 11;
	public static final int RESUTL_CODE = 11;

	@Override
	public void onPopWindowItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Choosing the folder already shown does nothing.
		if (currentPosition==position) {
			return;
		}
        currentPosition = position;
		ImageFolder folder = imageFolderList.get(position);
		// The recent folder is recognised by being at position 0 with the recent marker as its
		// path.
		if (position == 0 && recent.equals(folder.getDirPath())){
			count.setText(folder.getCount() + "张");
			dirName.setText(folder.getDirName());
			imagePathList.clear();
			for (String path:recentImagePathList){
				imagePathList.add(path);
			}
			adapter.notifyDataSetChanged();
		}else{
			File parnetFile = new File(folder.getDirPath());
			// Other folders are listed again from disk with the same extension filter, in the
			// order File.list gives, and each name is joined to the folder path with "/".
			List<String> list = Arrays.asList(parnetFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (filename.toLowerCase().endsWith(".jpg")||
							filename.toLowerCase().endsWith(".png")||
							filename.toLowerCase().endsWith(".jpeg"))
						return true;
					return false;
				}
			}));
			String filePath = parnetFile.getAbsolutePath();
			dirName.setText(folder.getDirName());
            // The count shown is the one taken at scan time, not the size of the fresh listing.
            count.setText(folder.getCount()+"张");
			imagePathList.clear();
			for (String name:list){
				imagePathList.add(filePath+"/"+name);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getSelectedImagePath(List<String> selectedImagePath,List<String> selectedPos) {
		if (selectedImagePath != null){
			showSize(selectedImagePath.size());
			positionList.clear();
			positionList.addAll(selectedPos);
		}
	}

	@Override
	public void getSelectedPosition(List<String> getPositionList) {
		if (getPositionList!= null){
			positionList.clear();
			positionList.addAll(getPositionList);
		}
	}

	private void showSize(int size){
		// For example, 2 selected with MAX 4 shows "完成2/4".
		album_finish.setText("完成"+size+"/"+MAX);
	}

	/**
	 * Called when the activity has detected the user's press of the back
	 * key.  The default implementation simply finishes the current activity,
	 * but you can override this to do whatever you want.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.right_slide_none, R.anim.right_slide_out);
	}


	/**
	 * Callback method to be invoked while the list view or grid view is being scrolled. If the
	 * view is being scrolled, this method will be called before the next frame of the scroll is
	 * rendered. In particular, it will be called before any calls to
	 * {@link ListAdapter#getView(int, View, ViewGroup)}.
	 *
	 * @param view        The view whose scroll state is being reported
	 * @param scrollState The current scroll state. One of {@link #SCROLL_STATE_TOUCH_SCROLL} or
	 *                    {@link #SCROLL_STATE_IDLE}.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loads tagged with this activity go on while idle or touch scrolling and pause only
        // during a fling.
        Picasso picasso = Picasso.with(this);
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			picasso.resumeTag(this);
		} else {
			picasso.pauseTag(this);
		}
	}

	/**
	 * Callback method to be invoked when the list or grid has been scrolled. This will be
	 * called after the scroll has completed
	 *
	 * @param view              The view whose scroll state is being reported
	 * @param firstVisibleItem the index of the first visible cell (ignore if
	 *                          visibleItemCount == 0)
	 * @param visibleItemCount  the number of visible cells
	 * @param totalItemCount    the number of items in the list adaptor
     */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}



}
