/*
 * Links two spinners so that picking a wide area refills the inner-area spinner with that area's
 * list of names. init builds both adapters and their selection listeners when the object is built,
 * and the inner adapter stays bound to the innerAreaTxts list, which the wide-area listener
 * rewrites. An optional SpinnerWithCityListener, attached later through setListener, gets only the
 * selected positions, not the names.
 */
package com.rentato.view.assistant;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rentato.library.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SpinnerWithCity {
	protected Spinner wideArea; // 대분류
	protected Spinner innerArea; // 소분류
	ArrayAdapter<CharSequence> wideAreaAdapter; 
	ArrayAdapter<CharSequence> innerAreaAdapter; 
	
	/**
	 * Indexed by the wide-area spinner position, so this order and its 16 entries must match
	 * R.array.city; a position with no entry here throws ArrayIndexOutOfBoundsException in
	 * onItemSelected.
	 */
	protected int[] wideAreaIDs = { R.array.seoul, R.array.kyonggi,
			R.array.incheon, R.array.busan, R.array.daegu, R.array.kwangju,
			R.array.daejeon, R.array.ulsan, R.array.kangwon, R.array.chungbuk,
			R.array.chungnam, R.array.kyongbuk, R.array.kyongnam,
			R.array.jeonbuk, R.array.jeonnam, R.array.jaeju };

	protected SpinnerWithCityListener spinnerWithCityListener; // 클릭 등록시 연결해줄 리스너
	/**
	 * Backs innerAreaAdapter directly, so it must be edited in place, never replaced, for changes
	 * to show up.
	 */
	protected ArrayList<String> innerAreaTxts;
	
	public SpinnerWithCity(Spinner wideArea, Spinner innerArea) {
		this.wideArea = wideArea;
		this.innerArea = innerArea;

		// 초기화 작업을 수행한다.
		init();
	}

	private void init() { 
		// * 스피너에 사용할 아답터 생성
		
		//대분류 설정부터
		wideAreaAdapter = ArrayAdapter.createFromResource(wideArea.getContext(),
				R.array.city, android.R.layout.simple_spinner_item);
		wideAreaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wideArea.setAdapter(wideAreaAdapter);
		wideAreaAdapter.notifyDataSetChanged();
				
		//소분류 설정
		
		innerAreaTxts = new ArrayList<String>();
		// Starts with R.array.seoul, the same list as wideAreaIDs[0], so the inner spinner is
		// filled before any wide-area selection arrives.
		innerAreaTxts.addAll(Arrays.asList(wideArea.getContext().getResources().getStringArray(R.array.seoul)));
		innerAreaAdapter = new ArrayAdapter(innerArea.getContext(),
				android.R.layout.simple_spinner_item, innerAreaTxts);
		innerAreaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		innerArea.setAdapter(innerAreaAdapter);
		
		//대분류 클릭시
		wideArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing and refilling the same list, then notifying, swaps the inner entries
				// without building a new adapter.
				innerAreaTxts.clear();
				innerAreaTxts.addAll(Arrays.asList(wideArea.getContext().getResources().getStringArray(wideAreaIDs[position])));
				innerAreaAdapter.notifyDataSetChanged();
				// Stays null until setListener is called, so selections made before that are not
				// reported.
				if (spinnerWithCityListener != null)
					spinnerWithCityListener.onSelectedWideArea(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
		
		//소분류 클릭시
		innerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spinnerWithCityListener != null)
					spinnerWithCityListener.onSelectedInnerArea(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
	}

	public interface SpinnerWithCityListener {
		public void onSelectedWideArea(int wideAreaPosition);
		public void onSelectedInnerArea(int innerAreaPosition);
	}

	public void setListener(SpinnerWithCityListener spinnerWithCityListener) {
		this.spinnerWithCityListener = spinnerWithCityListener;
	}

}
