// Stand-in for the JD-style address selector's BottomDialog: a bottom list walking province, city, county and street from regions.json on the classpath, then handing the picks to the listener.
package chihane.jdaddressselector;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public class BottomDialog extends Dialog {
    /** Each level's key for the regions below it: a province's cities, a city's counties, a county's streets. */
    private static final String[] CHILDREN = {"cities", "counties", "streets"};
    private static JSONArray regions;

    private final JSONObject[] picked = new JSONObject[4];
    private final TextView path;
    private final ArrayAdapter<String> names;
    private JSONArray shown;
    private int level;
    private OnAddressSelectedListener listener;

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        path = new TextView(context);
        path.setPadding(padding, padding, padding, padding);
        root.addView(path);
        ListView list = new ListView(context);
        names = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 25));
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        list(regions());
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    private void pick(int position) {
        JSONObject region = shown.optJSONObject(position);
        picked[level] = region;
        JSONArray below = level < CHILDREN.length ? region.optJSONArray(CHILDREN[level]) : null;
        if (below != null && below.length() > 0) {
            level++;
            list(below);
        } else if (listener != null) {
            Province province = null;
            City city = null;
            County county = null;
            Street street = null;
            if (picked[0] != null) {
                province = new Province();
                province.id = picked[0].optInt("id");
                province.name = picked[0].optString("name");
            }
            if (picked[1] != null) {
                city = new City();
                city.id = picked[1].optInt("id");
                city.name = picked[1].optString("name");
            }
            if (picked[2] != null) {
                county = new County();
                county.id = picked[2].optInt("id");
                county.name = picked[2].optString("name");
            }
            if (picked[3] != null) {
                street = new Street();
                street.id = picked[3].optInt("id");
                street.name = picked[3].optString("name");
            }
            listener.onAddressSelected(province, city, county, street);
        }
    }

    /** Shows the given regions, under the names picked so far. */
    private void list(JSONArray regions) {
        shown = regions;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < level; i++) {
            text.append(picked[i].optString("name")).append(' ');
        }
        path.setText(text.append("请选择"));
        names.clear();
        for (int i = 0; i < regions.length(); i++) {
            names.add(regions.optJSONObject(i).optString("name"));
        }
    }

    private static synchronized JSONArray regions() {
        if (regions == null) {
            try (InputStream in = BottomDialog.class.getClassLoader().getResourceAsStream("regions.json")) {
                if (in == null) {
                    throw new IllegalStateException("regions.json is not on the classpath");
                }
                regions = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read regions.json", e);
            }
        }
        return regions;
    }
}
