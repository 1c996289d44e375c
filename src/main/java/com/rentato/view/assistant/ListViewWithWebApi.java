package com.rentato.view.assistant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.rentato.util.WebApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds a ListView to paged WebApi.TaskData. page, length and totalCount decide when more rows are
 * requested.
 */
public class ListViewWithWebApi {
	protected ListView listView; // 목록
	protected View listFooterEmpty; // 비어있을 때 보여주는 항목
	protected View listFooterLoading; // 추가 데이터가 있을 때 보여주는 항목
	protected ListAdapterWithTaskData listAdapter; // 리스트뷰의 아답터
	protected WebApi.TaskData taskDataForList; // 서버에서 불러온 데이터
	protected ListViewWithTaskDataListener listViewListener; // 클릭 등록시 연결해줄 리스너

	// * 자동으로 추가적으로 데이터를 가져오기위한 변수
	public int page = 1;
	public int length = 10;
	public int totalCount = 0;
	protected boolean isMoreData = true;
	// Set when the next page is requested and cleared when setData or addMoreData hands it in, so
	// the scroll state changes before it arrives request nothing more.
	protected boolean isLoadingMore = false;

	public interface ListViewWithTaskDataListener {
		public void onItemClick(WebApi.TaskData taskData, int position);

		public void onScrollToBottom();
	}

	public static class ListAdapterWithTaskData extends BaseAdapter {
		protected int listRowID; // 목록에서 항목의 XML 리소스 ID
		protected LayoutInflater inflater;
		protected WebApi.TaskData taskData; // 서버에서 불러온 데이터가 들어있는 객체
		protected ImageLoader imageLoader; // 이미지 다운로드 쓰레드 관리하는 객체

		protected ListAdapterWithTaskData(Context context, int listRowID) {
			this.inflater = LayoutInflater.from(context);
			this.listRowID = listRowID;
			this.imageLoader = new ImageLoader(context);
			imageLoader.REQUIRED_SIZE = 70;
		}

		protected void setTaskData(WebApi.TaskData taskData) {
			this.taskData = taskData;
		}

		@Override
		public int getCount() {
			return (taskData != null) && taskData.isExistItems() ? taskData.items
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row. Row data must be read from taskData.items.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = inflater.inflate(this.listRowID, null);
			} else {
				view = convertView;
			}
			// 항목의 데이터를 화면에 설정
			if (taskData != null && taskData.isExistItems()
					&& taskData.items.size() > position) // 안전 코드
				setListRowData(view, position, taskData);
			return view;
		}

		/**
		 * Empty hook for subclasses. It is only called when position is within items.
		 */
		protected void setListRowData(View view, int position, WebApi.TaskData taskData) {
		}

	}

	public ListViewWithWebApi(ListView listView, ListAdapterWithTaskData listAdapterWithTaskData) {
		init(listView, listAdapterWithTaskData, null, null);
	}
	
	public ListViewWithWebApi(ListView listView, ListAdapterWithTaskData listAdapterWithTaskData, View footerViewEmpty,
			View footerViewLoading) {
		init(listView, listAdapterWithTaskData, footerViewEmpty, footerViewLoading);
	}

	private void init(ListView listView, ListAdapterWithTaskData listAdapterWithTaskData, View footerViewEmpty,
			View footerViewLoading) {
		this.listView = listView;
		this.listFooterEmpty = footerViewEmpty;
		this.listFooterLoading = footerViewLoading;
		this.listAdapter = listAdapterWithTaskData;

		// 리스트의 Adapter를 설정
		listView.setAdapter(this.listAdapter);
	}

	public void setListener(final ListViewWithTaskDataListener listViewWithTaskDataListener) {
		this.listViewListener = listViewWithTaskDataListener;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				if (taskDataForList != null && taskDataForList.isExistItems() && 
						taskDataForList.items.size() > position) {// 안전 코드
					listViewWithTaskDataListener.onItemClick(taskDataForList, position);
				}
			}

		});

		// Listener to detect the Scrolling to bottom
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 목록의 끝에 도달하면 추가적인 데이터를 요청
				if (!isLoadingMore && listView.getLastVisiblePosition() > listAdapter.getCount() - 2) { // 데이터가 있을
																					// 때만
																					// 작동
					if (page * length < totalCount) { // 추가적인 데이터가 있을 때만 작동
						isLoadingMore = true;
						page++; // 다음 페이지로 넘어감
						// page is raised before the listener runs, so the listener reads the page
						// to fetch. After 9999 it wraps to 0.
						page %= 10000; // 페이지 번호가 한없이 커지지 않게 막음

						listViewWithTaskDataListener.onScrollToBottom();
					} else if (listFooterLoading != null && isMoreData == true) {
						listView.removeFooterView(listFooterLoading); // 더 가져올 데이터가 없으므로
																		// 로딩 항목을
																		// 제거
						isMoreData = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// * 기존 데이터를 삭제하고 조건이 통과된 데이터를 추가 한다
	public void setData(WebApi.TaskData taskData) {
		setData(taskData, false, "");
	}

	// * 기존 데이터를 삭제하고 조건이 통과된 데이터를 추가 한다
	public void setData(WebApi.TaskData taskData, boolean isRemoveDuplicates, String key) {
		// 추가적인 데이터를 가져오기 위한 페이지를 구분하는 변수를 초기화한다.
		page = 1;
		totalCount = 0;
		isLoadingMore = false;

		// 서버에서 가져온 데이터를 저장한다.
		taskDataForList = taskData;
		// taskData must not be null, because it is used before any null check.
		taskDataForList.setItems();

		if ((taskDataForList != null) && taskDataForList.isExistItems()) {
			taskDataForList.setItems();
		}
		// 서버로 부터 받은 데이터의 개수를 저장한다.
		totalCount = taskDataForList.getInt("count");
		// Falls back to parsing the text value. If parsing fails, totalCount keeps the number read
		// above.
		if (totalCount < 1) {
			String txtCount = taskDataForList.getString("count");
			try {
				totalCount = Integer.parseInt(txtCount);
			} catch (Exception e) {
			}
		}

		if (listView == null || listAdapter == null)
			return;
		// 어댑터의 데이터를 새로 설정한다.
		listAdapter.setTaskData(taskDataForList);
		if (isRemoveDuplicates) {
			removeDuplicates(key);
		}

		// Footer를 변경한다.
		if (listFooterEmpty != null)
			listView.removeFooterView(listFooterEmpty);
		if (listFooterLoading != null)
			listView.removeFooterView(listFooterLoading);
		if (listAdapter.getCount() < 1) { // 데이터가 없을 경우
			if (listFooterEmpty != null)
				listView.addFooterView(listFooterEmpty);
		} else { // 데이터가 있을 경우
			// page is 1 here, so the loading footer appears only when totalCount exceeds length.
			if ((page * length < totalCount) && (listFooterLoading != null)) {
				listView.addFooterView(listFooterLoading);
				isMoreData = true;
			}
		}
		// 변경된 데이터의 정보를 어댑터에 등록한다.
		listAdapter.notifyDataSetChanged();
	}

	public boolean isSetData() {
		if ((listView == null) || (taskDataForList == null)
				|| (taskDataForList.isExistItems() == false) || (listAdapter == null))
			return false;
		return true;
	}

	// * 목록에 추가적인 데이터를 더한다.
	public void addMoreData(WebApi.TaskData taskData) {
		addMoreData(taskData, false, "");
	}

	// * 목록에 추가적인 데이터를 더한다.
	public void addMoreData(WebApi.TaskData taskData, boolean isRemoveDuplicates, String key) {
		isLoadingMore = false;
		// taskData must not be null.
		taskData.setItems();
		
		// The second if is the body of the first. Rows are appended only when both the current and
		// the new data have items, so more data for an empty list is dropped.
		if ((taskDataForList != null) && taskDataForList.isExistItems() && 
				(taskData != null) && taskData.isExistItems()) 
		if (listAdapter != null) {
			// 추가적으로 받은 데이터를 기존 데이터에 보탠다.
			taskDataForList.items.addAll(taskData.items);
			if (isRemoveDuplicates) {
				removeDuplicates(key);
			}
			// 변경된 데이터의 정보를 어댑터에 등록한다.
			listAdapter.notifyDataSetChanged();
		}
	}

	public void removeDuplicates(String key) {
		if (taskDataForList != null && taskDataForList.isExistItems() && listAdapter != null) {
			// 중복된 항목을 제거한 목록으로 교체한다.
			taskDataForList.items = removeDuplicates(taskDataForList.items, key);
			// 변경된 데이터의 정보를 어댑터에 등록한다.
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the first item for each key value and preserves order. Items whose value is null are
	 * never treated as duplicates. This takes quadratic time.
	 */
	private ArrayList<HashMap<String, String>> removeDuplicates(ArrayList<HashMap<String, String>> targetList, String key) {
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> setList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < targetList.size(); i++) {
			boolean chkDuple = false;

			String tmp1 = targetList.get(i).get(key);

			for (int j = 0; j < setList.size(); j++) {
				String tmp2 = setList.get(j).get(key);
				if ((tmp1 != null) && (tmp2 != null) && (tmp1.equals(tmp2))) {
					chkDuple = true;
					break;
				}
			}

			if (chkDuple == false) {
				resultList.add(targetList.get(i));
				setList.add(targetList.get(i));
			}
		}
		return resultList;
	}

}
