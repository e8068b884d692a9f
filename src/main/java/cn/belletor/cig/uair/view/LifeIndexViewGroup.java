/*
 * Shows a clothing advice text with a matching clothing picture, a sports text and a
 * vehicle-restriction panel. init inflates the layout into this group and keeps the child views
 * that the setters then update. The two setVehicleLimit overloads either hide the restriction rows
 * and show a fixed message, show a fixed text when the status is not "1", or pass the restriction
 * string to setNumbers. setNumbers chooses between the odd/even, number and text display types of
 * NumberBitmapView.
 */
package cn.belletor.cig.uair.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.VehicleLimitEntity;
import cn.belletor.cig.uair.entity.XLifeIndex;
import cn.belletor.cig.uair.entity.XVehicleRestriction;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.view.NumberBitmapView.DisplayType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class LifeIndexViewGroup extends RelativeLayout {

    private TextView clothIndexText;

    private TextView sportsText;

    private Context context;

    private ImageView clothImage;



    private NumberBitmapView numberView;

    private RelativeLayout vlLayout;

    private RelativeLayout line1Layout;

    /**
     * Dressing descriptions that select the short-sleeve picture; setClothImage matches them by
     * exact string equality.
     */
    private List<String> shortSleeveItems = Arrays.asList("清凉超短", "短袖", "中长袖");

    private List<String> middleSleeveItems = Arrays.asList("薄开衫", "风衣", "夹克衫");

    private List<String> longSleeveItems = Arrays.asList("薄棉外套", "羽绒服", "厚羽绒服");

    private boolean hasNumberMark(String value) {
        if (value.contains("号")) {
            return true;
        }
        return false;
    }

    /**
     * Only an exact match changes the picture; a value found in none of the three lists leaves the
     * previous image showing.
     */
    private void setClothImage(String value) {
        if (shortSleeveItems.contains(value)) {
            clothImage.setImageResource(R.drawable.short_sleeve_cloth);
        }

        if (middleSleeveItems.contains(value)) {
            clothImage.setImageResource(R.drawable.middle_sleeve_cloth);
        }

        if (longSleeveItems.contains(value)) {
            clothImage.setImageResource(R.drawable.long_sleeve_cloth);
        }
    }

    /**
     * A value containing 号 switches to odd/even mode, with odd chosen when it also contains 单.
     * Otherwise the value must be a comma-separated list of integers: five or more are shown as
     * odd/even by the parity of the first, e.g. "1,3,5,7,9" gives odd, and fewer are drawn as the
     * numbers themselves, e.g. "4,9". If any part fails to parse, the exception is caught and the
     * restriction rows are hidden.
     */
    private void setNumbers(String value) {
        boolean hasNumberMark = hasNumberMark(value);
        if (hasNumberMark) {
            numberView.setDisplayType(DisplayType.ODD_EVEN);
            if (value.contains("单")) {
                numberView.setOddOrEven(true);
            }
            else {
                numberView.setOddOrEven(false);
            }
        }
        else {

            try {
                String[] number = value.split(",");
                List<Integer> numbers = new ArrayList<Integer>();
                for (String string : number) {
                    int tmp = DateUtils.parseInt(string);
                    numbers.add(tmp);
                }
                if (numbers.size() >= 5) {
                    numberView.setDisplayType(DisplayType.ODD_EVEN);
                    if (numbers.get(0) % 2 == 0) {
                        numberView.setOddOrEven(false);
                    }
                    else {
                        numberView.setOddOrEven(true);
                    }
                }
                else {
                    numberView.setDisplayType(DisplayType.NUMBERS);
                    numberView.setNumbers(numbers);
                }
            }
            catch (Exception e) {
                setVLLayout(false);
            }
        }
    }

    /**
     * Shows or hides the restriction panel and the line1 row together, so the two always have the
     * same visibility.
     */
    private void setVLLayout(boolean flag) {

        if (flag) {
            vlLayout.setVisibility(View.VISIBLE);
            line1Layout.setVisibility(View.VISIBLE);
        }
        else {
            vlLayout.setVisibility(View.GONE);
            line1Layout.setVisibility(View.GONE);
        }

    }

    /**
     * Public and called from every constructor; the inflate call attaches the layout to this
     * group, so the lookups find the children just added.
     */
    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lifeindexview, this);
        this.context = context;

        vlLayout = (RelativeLayout)view.findViewById(R.id.vl_layout);
        line1Layout = (RelativeLayout)view.findViewById(R.id.line1);

        sportsText = (TextView)view.findViewById(R.id.sports_index_text);

        clothImage = (ImageView)view.findViewById(R.id.cloth);
        clothIndexText = (TextView)view.findViewById(R.id.cloth_index);

        numberView = (NumberBitmapView)view.findViewById(R.id.vlnums);
        numberView.setVisibility(VISIBLE);
    }

    public LifeIndexViewGroup(Context context) {
        super(context);
        init(context);
    }

    public LifeIndexViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LifeIndexViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LifeIndexViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The literal "error" is ignored and the current text stays.
     */
    public void setClothIndex(String clothIndex) {
        if (!clothIndex.equals("error")) {
            clothIndexText.setText(clothIndex);
        }
    }

    public void setClothId(int clothId) {}

    /**
     * A null index replaces only the clothing text; the picture and the sports text keep their
     * previous values.
     */
    public void setLifeIndex(XLifeIndex lifeIndex) {

        if (lifeIndex == null) {
            clothIndexText.setText("暂无数据");
        }
        else {
            clothIndexText.setText(lifeIndex.getDressingDesc0());
            setClothImage(lifeIndex.getDressingDesc0());

            sportsText.setText(lifeIndex.getSportDesc());
        }
    }

    public void setMorningExerciseIndex(String morningExerciseIndex) {
        if (!morningExerciseIndex.equals("error")) {
            sportsText.setText(morningExerciseIndex);
        }
    }

    /**
     * A null entity, or an isSuccess of "false", hides the panel and shows a text message instead.
     * Otherwise the panel is shown first and the status then chooses between the number display
     * and a fixed text; only the exact status "1" counts as restricted.
     */
    public void setVehicleLimit(VehicleLimitEntity entity) {

        if (entity == null) {
            numberView.setDisplayType(DisplayType.TEXT);
            numberView.setText("暂无数据");
            setVLLayout(false);
            return;
        }

        if (entity.getIsSuccess().equals("false")) {
            numberView.setDisplayType(DisplayType.TEXT);
            numberView.setText("暂无数据");
            setVLLayout(false);
            return;
        }

        setVLLayout(true);

        if (entity.getEntities().getLimitStatus().equals("1")) {
            setNumbers(entity.getEntities().getLimitStr());
        }
        else {
            numberView.setDisplayType(DisplayType.TEXT);
            numberView.setText("不限号");
        }

    }

    /**
     * Same flow as the other overload, without the success flag.
     */
    public void setVehicleLimit(XVehicleRestriction vehicleRestriction) {
        if (vehicleRestriction == null) {
            numberView.setDisplayType(DisplayType.TEXT);
            numberView.setText("暂无数据");
            setVLLayout(false);
            return;
        }

        setVLLayout(true);

        if (vehicleRestriction.getLimitStatus().equals("1")) {
            setNumbers(vehicleRestriction.getLimitStr());
        }
        else {
            numberView.setDisplayType(DisplayType.TEXT);
            numberView.setText("不限号");
        }
    }

}
