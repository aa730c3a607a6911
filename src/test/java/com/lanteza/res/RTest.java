/*
 * Robolectric tests that walk the nested classes of the generated R by reflection and check every
 * constant against the application's resources. They check that each constant's type and entry
 * name match, that layouts inflate and contain every id, and that strings have text. They also
 * check that colors, drawables and animations load, that dimensions match the sizes in their
 * names, and that styles carry known attributes.
 */
package com.lanteza.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * R constants are static, so a null receiver is passed to read the int value.
     */
    private static int id(Field field) throws IllegalAccessException {
        return field.getInt(null);
    }

    @Test
    public void everyConstantNamesItsOwnResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // The nested class's simple name, such as "string", must equal the resource type,
                // so a constant filed under the wrong type fails with the field name as message.
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id(field)));
                assertEquals(field.getName(), res.getResourceEntryName(id(field)));
            }
        }
    }

    private List<View> inflateAll() throws Exception {
        List<View> roots = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // A null parent inflates without layout params; a layout that cannot inflate throws
            // and fails the calling test.
            roots.add(LayoutInflater.from(context).inflate(id(field), null));
        }
        return roots;
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        for (View root : inflateAll()) {
            assertNotNull(root);
        }
    }

    @Test
    public void everyIdIsFoundInALayout() throws Exception {
        List<View> roots = inflateAll();
        for (Field field : R.id.class.getFields()) {
            boolean found = false;
            for (View root : roots) {
                // Using |= keeps found true once any root holds the view, and every root is still
                // searched.
                found |= root.findViewById(id(field)) != null;
            }
            assertTrue(field.getName(), found);
        }
    }

    @Test
    public void everyStringHasText() throws Exception {
        for (Field field : R.string.class.getFields()) {
            // A missing entry would throw from getString; isEmpty catches entries that exist but
            // hold no text.
            assertFalse(field.getName(), res.getString(id(field)).isEmpty());
        }
        assertEquals("Pull to refresh", res.getString(R.string.lanteza_pull_to_refresh));
    }

    @Test
    public void everyColorResolves() throws Exception {
        for (Field field : R.color.class.getFields()) {
            // The result is ignored; only a failed lookup, which throws, fails this loop.
            res.getColor(id(field), null);
        }
        assertEquals(0, res.getColor(R.color.lanteza_transparent, null));
        // 0xffffffff is opaque white as a packed ARGB int.
        assertEquals(0xffffffff, res.getColor(R.color.lanteza_white, null));
    }

    @Test
    public void everyDimenResolvesToTheSizeItsNameSays() throws Exception {
        // Only names ending in a number and unit are size-checked; for a name ending in _16dp,
        // group 1 is "16" and group 2 is "dp".
        Pattern size = Pattern.compile("_(\\d+)(dp|sp)$");
        TypedValue value = new TypedValue();
        for (Field field : R.dimen.class.getFields()) {
            // Passing true resolves references, so value holds the final dimension rather than a
            // link to another resource.
            res.getValue(id(field), value, true);
            assertTrue(field.getName(), res.getDimension(id(field)) > 0);
            Matcher m = size.matcher(field.getName());
            if (m.find()) {
                int unit = m.group(2).equals("dp") ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP;
                assertEquals(field.getName(), unit, value.getComplexUnit());
                // complexToFloat unpacks the number from data; for _16dp the expected value is
                // exactly 16.0, since the delta is zero.
                assertEquals(field.getName(), Float.parseFloat(m.group(1)),
                        TypedValue.complexToFloat(value.data), 0f);
            }
        }
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (Field field : R.drawable.class.getFields()) {
            assertNotNull(field.getName(), res.getDrawable(id(field), null));
        }
    }

    @Test
    public void everyAnimationLoads() throws Exception {
        for (Field field : R.anim.class.getFields()) {
            assertNotNull(field.getName(), AnimationUtils.loadAnimation(context, id(field)));
        }
    }

    @Test
    public void everyStyleAppliesToATheme() throws Exception {
        int[] attrs = {android.R.attr.windowNoTitle, android.R.attr.windowBackground,
                android.R.attr.layout_height, android.R.attr.textSize, android.R.attr.textColor,
                android.R.attr.textColorHint, android.R.attr.layout_gravity, android.R.attr.padding,
                android.R.attr.background};
        // obtainStyledAttributes needs the attribute ids in ascending order, so the list is sorted
        // once before the loop.
        Arrays.sort(attrs);
        for (Field field : R.style.class.getFields()) {
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(id(field), true);
            // A count above zero means the style sets at least one of the listed attributes.
            TypedArray set = theme.obtainStyledAttributes(id(field), attrs);
            assertTrue(field.getName(), set.getIndexCount() > 0);
            set.recycle();
        }
    }
}
