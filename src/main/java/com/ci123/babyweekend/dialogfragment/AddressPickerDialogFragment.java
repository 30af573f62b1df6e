/*
 * Shows a bottom dialog with four linked wheels for choosing a province, city, county and street
 * from the address.json asset, and posts the choice on the EventBus when Done is pressed. initData
 * runs the steps in a fixed order. prepareData parses the JSON into provinceModels and
 * index-aligned nested mapping lists. recoverDataIfNecessary picks starting positions from names,
 * or from passed positions once the static changed flag is set, and resolveSelectedData applies
 * them and registers listeners before prepareAdapterData installs adapters. Every wheel change
 * goes through updateDataSetImpl, which rebuilds the lower wheels, clamps the shared *LastPosition
 * fields and rebuilds the AddressPickMessage.
 */
package com.ci123.babyweekend.dialogfragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.model.address.AddressModel;
import com.ci123.babyweekend.model.address.AddressPickMessage;
import com.ci123.babyweekend.util.binding.ViewBinding;
import com.contrarywind.view.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressPickerDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private static final String TAG = "AddressPicker";
    private static final boolean DEBUG = true;
    /**
     * Chunk size, in chars, for reading the asset; FLAG_EOF is the value read returns at end of
     * stream.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final int FLAG_EOF = -1;
    /**
     * JSON field names; KEY_CITY names the child array at every level, not just for cities.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_ID = "id";
    private static final String KEY_CITY = "city";

    /**
     * Bundle keys read by initArgs: names drive name-based restoration, positions drive
     * index-based restoration once changed is set.
     */
    public static final String KEY_P_NAME = "province_name";
    public static final String KEY_P_POS = "province_pos";
    public static final String KEY_CITY_NAME = "city_name";
    public static final String KEY_CITY_POS = "city_pos";
    public static final String KEY_COUNTY_NAME = "county_name";
    public static final String KEY_COUNTY_POS = "county_pos";
    public static final String KEY_STREET_NAME = "street_name";
    public static final String KEY_STREET_POS = "street_pos";
    /**
     * Default for a missing position argument, distinct from any real index.
     */
    private static final int ERR_POS = -1;
    /**
     * Static, so it outlives the instance: set when a wheel-changed selection is posted, after
     * which every new picker in the process restores from positions instead of names.
     */
    public static boolean changed = false;

    @ViewBinding(R.id.text_done)
    private TextView tvDone;
    @ViewBinding(R.id.text_cancel)
    private TextView tvCancel;
    @ViewBinding(R.id.options1)
    private WheelView provinceWheel;
    @ViewBinding(R.id.options2)
    private WheelView cityWheel;
    @ViewBinding(R.id.options3)
    private WheelView countyWheel;
    @ViewBinding(R.id.options4)
    private WheelView streetWheel;


    /**
     * Raw asset text; stays null if reading fails, which makes prepareData stop before parsing.
     */
    private String addressData;

    /**
     * Keyed lookup read by the inflate* methods. A city is added only if it has
     * counties, and a county only if it has streets, so nodes without children are missing here.
     */
    private Map<AddressModel, Map<AddressModel, Map<AddressModel, List<AddressModel>>>> dataSet = new HashMap<>();
    /**
     * Its indices are the first index into each mapping list below.
     */
    private List<AddressModel> provinceModels = new ArrayList<>();
    private List<AddressModel> cityModels = new ArrayList<>();
    private List<AddressModel> countyModels = new ArrayList<>();
    private List<AddressModel> streetModels = new ArrayList<>();
    /**
     * Index-aligned trees: citiesMappingList[p] holds province p's cities,
     * countiesMappingList[p][c] city c's counties, streetsMappingList[p][c][k] county k's streets.
     * Every city and county gets an entry, empty when it has no children, so indices match wheel
     * positions.
     */
    private List<List<AddressModel>> citiesMappingList = new ArrayList<>();
    private List<List<List<AddressModel>>> countiesMappingList = new ArrayList<>();
    private List<List<List<List<AddressModel>>>> streetsMappingList = new ArrayList<>();




    /**
     * Kept so updateDataSetImpl can replace them when a higher wheel changes.
     */
    private ArrayWheelAdapter<AddressModel> cityAdapter;
    private ArrayWheelAdapter<AddressModel> countyAdapter;
    private ArrayWheelAdapter<AddressModel> streetAdapter;

    /**
     * Current wheel indices shared by restoration, listeners and message building; they start at
     * 0.
     */
    private int provinceLastPosition;
    private int cityLastPosition;
    private int countyLastPosition;
    private int streetLastPosition;


    /**
     * Null until a wheel change runs prepareSelectedAddress; notifyHost treats null as an
     * untouched picker.
     */
    private AddressPickMessage message;


    /**
     * The bundle should carry the KEY_* entries; initArgs reads them and supplies defaults for any
     * that are missing.
     */
    public static AddressPickerDialogFragment newInstance(Bundle args) {
        AddressPickerDialogFragment fragment = new AddressPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle args) {
        super.initArgs(args);
        // Missing names come back null, which the find*IndexByName helpers map to index 0.
        this.provinceName = args.getString(KEY_P_NAME);
        this.cityName = args.getString(KEY_CITY_NAME);
        this.countyName = args.getString(KEY_COUNTY_NAME);
        this.streetName = args.getString(KEY_STREET_NAME);
        // Missing positions default to ERR_POS so recoverDataIfNecessary can tell "not given"
        // apart from a real index 0.
        this.inProvincePos = args.getInt(KEY_P_POS, ERR_POS);
        this.inCityPos= args.getInt(KEY_CITY_POS, ERR_POS);
        this.inCountyPos = args.getInt(KEY_COUNTY_POS, ERR_POS);
        this.inStreetPos = args.getInt(KEY_STREET_POS, ERR_POS);
    }

    @Override
    protected View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragmet_address_picker, container, false);

        return view;
    }

    @Override
    protected void initViews(View view) {
        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);

        LinearLayout llContent = view.findViewById(R.id.picker);
        llContent.setVisibility(View.VISIBLE);


        provinceWheel.setTypeface(Typeface.DEFAULT);
        cityWheel.setTypeface(Typeface.DEFAULT);
        countyWheel.setTypeface(Typeface.DEFAULT);
        streetWheel.setTypeface(Typeface.DEFAULT);

        // Taps outside the dialog don't dismiss it; Cancel or Done close it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private String provinceName;
    private String cityName;
    private String countyName;
    private String streetName;
    private int inProvincePos;
    private int inCityPos;
    private int inCountyPos;
    private int inStreetPos;

    @Override
    protected void initData() {
        // Order matters: the lists must be parsed before any position lookup, positions must be
        // settled before resolveSelectedData applies them, and prepareAdapterData then builds
        // adapters from those same positions.
        super.initData();
        prepareData();
        recoverDataIfNecessary();
        resolveSelectedData();
        prepareAdapterData();
    }

    private void prepareData() {
        // Reads the whole asset into memory in BUFFER_SIZE chunks, decoded with the platform
        // default charset; an IOException is only printed, leaving addressData null.
        StringBuilder sb = new StringBuilder();
        try {
            Resources res = mContext.getResources();
            InputStream in = res.getAssets().open("address.json");
            InputStreamReader inReader = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(inReader);
            char[] temp = new char[BUFFER_SIZE];

            int pos;
            while ((pos = br.read(temp)) != FLAG_EOF) {
                sb.append(temp, 0, pos);
            }
            inReader.close();
            br.close();
            addressData = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(addressData))
            return;

        try {
            // Only this constructor can throw JSONException here; the opt* accessors return null
            // or an empty string for missing fields instead, so a missing name or id becomes an
            // empty string.
            JSONArray provinceArray = new JSONArray(addressData);
            if (provinceArray.length() == 0)
                return;

            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject pData = provinceArray.optJSONObject(i);
                // The first AddressModel argument is the level: 0 province, 1 city, 2 county, 3
                // street.
                AddressModel pModel =
                        new AddressModel(0, pData.optString(KEY_NAME), pData.optString(KEY_ID));
                provinceModels.add(pModel);

                Map<AddressModel, Map<AddressModel, List<AddressModel>>> cityMap = new HashMap<>();
                List<List<AddressModel>> countyListList = new ArrayList<>();
                List<List<List<AddressModel>>> streetListListList = new ArrayList<>();


                JSONArray cityArray = pData.optJSONArray(KEY_CITY);
                List<AddressModel> cityList = new ArrayList<>();


                // A province with no city array still gets empty entries in all three mapping
                // lists, keeping them aligned with provinceModels.
                if (cityArray != null && cityArray.length() > 0) {
                    for (int j = 0; j < cityArray.length(); j++) {
                        JSONObject cData = cityArray.optJSONObject(j);
                        AddressModel cModel = new AddressModel(1, cData.optString(KEY_NAME), cData.optString(KEY_ID));
                        cityList.add(cModel);

                        Map<AddressModel, List<AddressModel>> countyMap = new HashMap<>();
                        List<List<AddressModel>> streetListList = new ArrayList<>();


                        JSONArray countyArray = cData.optJSONArray(KEY_CITY);
                        List<AddressModel> countyList = new ArrayList<>();

                        if (countyArray != null && countyArray.length() > 0) {
                            for (int k = 0; k < countyArray.length(); k++) {
                                JSONObject coData = countyArray.optJSONObject(k);
                                AddressModel coModel = new AddressModel(2, coData.optString(KEY_NAME), coData.optString(KEY_ID));
                                countyList.add(coModel);

                                JSONArray streetArray = coData.optJSONArray(KEY_CITY);
                                List<AddressModel> streetList = new ArrayList<>();

                                if (streetArray != null && streetArray.length() > 0) {
                                    for (int l = 0; l < streetArray.length(); l++) {
                                        JSONObject sData = streetArray.optJSONObject(l);
                                        AddressModel sModel = new AddressModel(3, sData.optString(KEY_NAME), sData.optString(KEY_ID));
                                        streetList.add(sModel);
                                    }
                                    // Only counties with streets enter countyMap, but every
                                    // county's list, even an empty one, goes into streetListList
                                    // so street indices follow county indices.
                                    countyMap.put(coModel, streetList);
                                }
                                streetListList.add(streetList);
                            }
                            cityMap.put(cModel, countyMap);
                        }
                        // One county list and one street list-of-lists are added per city, whether
                        // or not the city has children.
                        countyListList.add(countyList);
                        streetListListList.add(streetListList);
                    }
                }
                citiesMappingList.add(cityList);
                countiesMappingList.add(countyListList);
                streetsMappingList.add(streetListListList);
                dataSet.put(pModel, cityMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void prepareAdapterData() {
        // The lists here are copied from the same mapping lists the listeners use.
        AddressModel provinceModel = provinceModels.get(provinceLastPosition);
        // cityModels and countyModels are cleared and refilled rather than replaced, while
        // streetModels gets a fresh list.
        cityModels.clear();
        cityModels.addAll(citiesMappingList.get(provinceLastPosition));
        countyModels.clear();
        // getOrNull turns a missing city or county position into null, leaving the lower list
        // empty; e.g. a city with no counties keeps countyLastPosition 0, and getOrNull on an
        // empty list at 0 returns null.
        List<AddressModel> cnm = getOrNull(countiesMappingList.get(provinceLastPosition), cityLastPosition);
        if (cnm != null)
            countyModels.addAll(cnm);
        List<AddressModel> stm = getOrNull(getOrNull(streetsMappingList.get(provinceLastPosition), cityLastPosition), countyLastPosition);
        streetModels = new ArrayList<>();
        if (stm != null)
            streetModels.addAll(stm);

        // The province adapter wraps provinceModels directly and is built only here.
        ArrayWheelAdapter<AddressModel> pAdapter = new ArrayWheelAdapter<>(provinceModels);
        provinceWheel.setAdapter(pAdapter);
        provinceWheel.setCyclic(false);

        cityAdapter = new ArrayWheelAdapter<>(cityModels);
        cityWheel.setAdapter(cityAdapter);
        cityWheel.setCyclic(false);

        countyAdapter = new ArrayWheelAdapter<>(countyModels);
        countyWheel.setAdapter(countyAdapter);
        countyWheel.setCyclic(false);

        streetAdapter = new ArrayWheelAdapter<>(streetModels);
        streetWheel.setAdapter(streetAdapter);
        streetWheel.setCyclic(false);
    }

    private void recoverDataIfNecessary() {

        // This branch runs until a changed selection has been posted in this process: positions
        // come from the passed names, and an unmatched or empty name gives index 0 at that level.
        if (!changed) {
            provinceLastPosition = findProvinceIndexByName(provinceName);
            List<AddressModel> cm = citiesMappingList.get(provinceLastPosition);
            cityLastPosition = findCityIndexByName(cm, cityName);
            ArrayWheelAdapter<AddressModel> cmAdapter = new ArrayWheelAdapter<>(cm);
            cityWheel.setAdapter(cmAdapter);

            // Each city has its own county list, so the index found in cm also indexes
            // countiesMappingList for this province.
            List<AddressModel> cnm = countiesMappingList.get(provinceLastPosition).get(cityLastPosition);
            countyLastPosition = findCountyIndexByName(cnm, countyName);
            ArrayWheelAdapter<AddressModel> cnAdapter = new ArrayWheelAdapter<>(cnm);
            countyWheel.setAdapter(cnAdapter);

            // getOrNull here because a city can have no counties, so county position 0 may not
            // exist in the street lists.
            List<AddressModel> stm = getOrNull(streetsMappingList.get(provinceLastPosition).get(cityLastPosition), countyLastPosition);
            if (stm == null)
                stm = new ArrayList<>();
            streetLastPosition = findStreetIndexByName(stm, streetName);
            ArrayWheelAdapter<AddressModel> stAdapter = new ArrayWheelAdapter<>(stm);
            streetWheel.setAdapter(stAdapter);
        } else {
            // The position branch acts only if the host passed at least one position; otherwise
            // all four positions keep their default 0.
            if (inProvincePos != ERR_POS || inCityPos != ERR_POS || inCountyPos != ERR_POS || inStreetPos != ERR_POS) {
                // A missing province position, or one above the province count, becomes 0.
                provinceLastPosition = (inProvincePos == ERR_POS || inProvincePos > provinceModels.size()) ? 0 : inProvincePos;
                cityLastPosition = inCityPos == ERR_POS ? 0 : inCityPos;
                countyLastPosition = inCountyPos == ERR_POS ? 0 : inCountyPos;
                streetLastPosition = inStreetPos == ERR_POS ? 0 : inStreetPos;
                List<AddressModel> cm = citiesMappingList.get(provinceLastPosition);
                ArrayWheelAdapter<AddressModel> cmAdapter = new ArrayWheelAdapter<>(cm);
                cityWheel.setAdapter(cmAdapter);
                // Each position is clamped against its own list before it indexes the next level;
                // e.g. a city position of 5 against 3 cities becomes 0, and city 0's county list
                // is used.
                if (cityLastPosition > cm.size() - 1)
                    cityLastPosition = 0;
                List<AddressModel> cnm = countiesMappingList.get(provinceLastPosition).get(cityLastPosition);
                ArrayWheelAdapter<AddressModel> cnAdapter = new ArrayWheelAdapter<>(cnm);
                countyWheel.setAdapter(cnAdapter);
                if (countyLastPosition > cnm.size() - 1)
                    countyLastPosition = 0;
                List<AddressModel> stm = getOrNull(streetsMappingList.get(provinceLastPosition).get(cityLastPosition), countyLastPosition);
                if (stm == null)
                    stm = new ArrayList<>();
                ArrayWheelAdapter<AddressModel> stAdapter = new ArrayWheelAdapter<>(stm);
                streetWheel.setAdapter(stAdapter);
                if (streetLastPosition > stm.size() - 1)
                    streetLastPosition = 0;
            }
        }

    }

    private void resolveSelectedData() {
        // Applies the positions settled by recoverDataIfNecessary; they stay 0 when neither names
        // nor positions were given.
        provinceWheel.setCurrentItem(provinceLastPosition);
        cityWheel.setCurrentItem(cityLastPosition);
        countyWheel.setCurrentItem(countyLastPosition);
        streetWheel.setCurrentItem(streetLastPosition);

        // level: 0 province, 1 city, 2 county, 3 street
        provinceWheel.setOnItemSelectedListener(index -> updateDataSetImpl(0, index));
        cityWheel.setOnItemSelectedListener(index -> updateDataSetImpl(1, index));
        countyWheel.setOnItemSelectedListener(index -> updateDataSetImpl(2, index));
        streetWheel.setOnItemSelectedListener(index -> updateDataSetImpl(3, index));
    }




    /**
     * Rebuilds cityModels from the province's city-map keys, which a HashMap returns in no set
     * order, then sorts them by numeric id.
     */
    private void inflateCitiesByProvince(AddressModel provinceModel) {
        if (provinceModel == null)
            return;
        cityModels.clear();
        Map<AddressModel, Map<AddressModel, List<AddressModel>>> cityMap = dataSet.get(provinceModel);
        if (cityMap == null)
            return;
        Set<AddressModel> cityModelSet = cityMap.keySet();
        cityModels.addAll(cityModelSet);
        quickSort(cityModels, 0, cityModels.size() - 1);
    }

    /**
     * Same pattern one level down: the counties stored under the given city, sorted by numeric id.
     */
    private void inflateCountiesByProvinceAndCity(AddressModel provinceModel, AddressModel cityModel) {
        if (provinceModel == null || cityModel == null)
            return;
        countyModels.clear();
        Map<AddressModel, Map<AddressModel, List<AddressModel>>> cityMap = dataSet.get(provinceModel);
        if (cityMap == null)
            return;
        Map<AddressModel, List<AddressModel>> countyMap = cityMap.get(cityModel);
        Set<AddressModel> countyModelSet = countyMap.keySet();
        countyModels.addAll(countyModelSet);
        quickSort(countyModels, 0, countyModels.size() - 1);

    }

    /**
     * Looks up the street list for the given province, city and county in dataSet.
     */
    private void inflateStreetsByProvinceAndCityAndCountry(AddressModel provinceModel, AddressModel cityModel, AddressModel countryModel) {
        if (provinceModel == null || cityModel == null || countryModel == null)
            return;
        streetModels.clear();
        Map<AddressModel, Map<AddressModel, List<AddressModel>>> cityMap = dataSet.get(provinceModel);
        if (cityMap == null)
            return;
        Map<AddressModel, List<AddressModel>> countyMap = cityMap.get(cityModel);
        List<AddressModel> streetList = countyMap.get(countryModel);

        // streetModels now refers to the list held in dataSet, not a copy; a county with no entry
        // yields a new empty list.
        streetModels = streetList;

        if (streetModels == null) {
            streetModels = new ArrayList<>();
        }
    }

    /**
     * Any wheel change rebuilds the city, county and street adapters from the mapping lists, even
     * when only a lower wheel moved, then clamps each lower position and rebuilds the message.
     */
    private void updateDataSetImpl(int level, int index) {

        if (level == 0) {
            // Only the moved level's position is stored; the others keep their last values and are
            // checked below.
            provinceLastPosition = index;
        } else if (level == 1) {
            cityLastPosition = index;
        } else if (level == 2) {
            countyLastPosition = index;
        } else if (level == 3) {
            streetLastPosition = index;
        }

        List<AddressModel> cm = citiesMappingList.get(provinceLastPosition);
        cityAdapter = new ArrayWheelAdapter<>(cm);
        cityWheel.setAdapter(cityAdapter);

        List<List<AddressModel>> cmList = countiesMappingList.get(provinceLastPosition);
        if (cmList == null)
            cmList = countiesMappingList.get(countiesMappingList.size() - 1);

        // cmList holds one county list per city, so its size is the province's city count; e.g.
        // moving from a province with 3 cities at city 2 to one with 2 cities gives 2 > 1, so city
        // resets to 0.
        if (cityLastPosition > cmList.size() - 1)
            cityLastPosition = 0;
        cityWheel.setCurrentItem(cityLastPosition);

        List<AddressModel> cnm = cmList.get(cityLastPosition);
        countyAdapter = new ArrayWheelAdapter<>(cnm);
        countyWheel.setAdapter(countyAdapter);

        // Same clamp for counties within the chosen city, against the list just given to the
        // county adapter.
        if (countyLastPosition > cnm.size() - 1)
            countyLastPosition = 0;
        countyWheel.setCurrentItem(countyLastPosition);

        // getOrNull because the county position may not exist when the city has no counties; a
        // null result shows an empty street wheel.
        List<AddressModel> stm = getOrNull(streetsMappingList.get(provinceLastPosition).get(cityLastPosition), countyLastPosition);
        if (stm == null)
            stm = new ArrayList<>();
        streetAdapter = new ArrayWheelAdapter<>(stm);
        streetWheel.setAdapter(streetAdapter);

        if (streetLastPosition > stm.size() - 1)
            streetLastPosition = 0;
        streetWheel.setCurrentItem(streetLastPosition);

        // After any wheel change message is non-null, which is what notifyHost checks on Done.
        prepareSelectedAddress();
    }

    private void prepareSelectedAddress() {
        // The lower levels come from getOrNull chains, so a level with nothing at its position is
        // null and its message fields stay unset; e.g. a county without streets leaves the street
        // name and id unset.
        AddressModel province = provinceModels.get(provinceLastPosition);
        AddressModel city = getOrNull(citiesMappingList.get(provinceLastPosition), cityLastPosition);
        AddressModel county = getOrNull(getOrNull(countiesMappingList.get(provinceLastPosition), cityLastPosition), countyLastPosition);
        AddressModel street = getOrNull(getOrNull(getOrNull(streetsMappingList.get(provinceLastPosition), cityLastPosition), countyLastPosition), streetLastPosition);

        message = new AddressPickMessage();
        if (province != null) {
            message.setProvince(province.getName());
            message.setProvinceId(province.getId());
        }

        if (city != null) {
            message.setCity(city.getName());
            message.setCityId(city.getId());
        }

        if (county != null) {
            message.setCounty(county.getName());
            message.setCountyId(county.getId());
        }

        if (street != null) {
            message.setStreet(street.getName());
            message.setStreetId(street.getId());
        }

        // The four indices are stored in the message along with the names.
        updatePosition(message, provinceLastPosition, cityLastPosition, countyLastPosition, streetLastPosition);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Cancel closes without posting anything.
            case R.id.text_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.text_done:
                // Done posts the current selection, then closes.
                notifyHost(message);
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private void notifyHost(AddressPickMessage addressMsg) {
        if (addressMsg == null) {
            // message is still null when no wheel was moved. Only the all-zero starting selection
            // is posted in that case, built from the first entry of each list that has one.
            if (provinceLastPosition == 0 && cityLastPosition == 0 && countyLastPosition == 0 && streetLastPosition == 0) {
                prepareSelectedAddress();
                EventBus.getDefault().post(message);
            } else {
                dismissAllowingStateLoss();
            }
        } else {
            // Sets the static flag so later pickers in this process take the position branch of
            // recoverDataIfNecessary.
            changed = true;
            EventBus.getDefault().post(addressMsg);
        }
    }


    /**
     * Partition step of quickSort: arr[low] is the pivot, and a smaller-id element from the right
     * and a larger-id element from the left are moved alternately into the hole until low meets
     * high, where the pivot lands. Ids go through Integer.parseInt, which throws
     * NumberFormatException on a non-numeric id. Example: ids [5,3,8,1] become [1,3,5,8] and 2 is
     * returned.
     */
    private int partSort(List<AddressModel> arr, int low, int high) {
        AddressModel key = arr.get(low);
        while (low < high) {
            while (low < high && Integer.parseInt(arr.get(high).getId()) >= Integer.parseInt(key.getId())) {
                --high;
            }
            arr.set(low, arr.get(high));
            while (low < high && Integer.parseInt(arr.get(low).getId()) <= Integer.parseInt(key.getId())) {
                ++low;
            }
            arr.set(high, arr.get(low));
        }
        arr.set(low, key);
        return low;
    }

    // Sorts the list in place by numeric id
    private void quickSort(List<AddressModel> arr, int length, int size) {
        if (arr == null)
            return;

        // A range of one element, or an empty range, is already sorted.
        if (length < size) {
            int mid = partSort(arr, length, size);
            quickSort(arr, length, mid - 1);
            quickSort(arr, mid + 1, size);
        }
    }

    /**
     * Returns null for a null list or any index outside 0..size-1, e.g. index 3 of a three-element
     * list or -1, so chained lookups across the nested lists stop at the first missing level.
     */
    private static <T> T getOrNull(List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private void updatePosition(AddressPickMessage message, int provincePos, int cityPos, int countyPos, int streetPos) {
        message.setPositions(provincePos, cityPos, countyPos, streetPos);
    }

    /**
     * Returns the first province whose name equals the argument, or 0 when none matches, including
     * when the argument is null.
     */
    private int findProvinceIndexByName(String name) {
        int index = 0;
        int size = provinceModels.size();
        for (int i = 0; i < size; i++) {
            if (provinceModels.get(i).getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns 0 for a null or empty list or an empty name, otherwise the first matching index, or
     * 0 when nothing matches; a duplicate name resolves to its first occurrence.
     */
    private int findCityIndexByName(List<AddressModel> addressModelList, String name) {
        int index = 0;
        if (addressModelList == null || addressModelList.size() == 0 || TextUtils.isEmpty(name))
            return 0;
        int size = addressModelList.size();
        for (int i = 0; i < size; i++) {
            if (addressModelList.get(i).getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same lookup as findCityIndexByName, applied to a county list.
     */
    private int findCountyIndexByName(List<AddressModel> addressModelList, String name) {
        int index = 0;
        if (addressModelList == null || addressModelList.size() == 0 || TextUtils.isEmpty(name))
            return 0;
        int size = addressModelList.size();
        for (int i = 0; i < size; i++) {
            if (addressModelList.get(i).getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same lookup as findCityIndexByName, applied to a street list.
     */
    private int findStreetIndexByName(List<AddressModel> addressModelList, String name) {
        int index = 0;
        if (addressModelList == null || addressModelList.size() == 0 || TextUtils.isEmpty(name))
            return 0;
        int size = addressModelList.size();
        for (int i = 0; i < size; i++) {
            if (addressModelList.get(i).getName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void initFragmentWindow() {
        Window window = getDialog().getWindow();
        // Nothing is changed if the dialog has no window.
        if (window != null) {
            // The transparent background, bottom gravity and full width make the dialog a sheet
            // along the bottom edge, sized by its content and animated with BottomDialogAnimation.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.windowAnimations = R.style.BottomDialogAnimation;
            window.setAttributes(params);
        }
    }

}
