/*
 * Builds a map once, at class load, from each int value of Android's Intent FLAG_ constants to a
 * field name. It does this by reflecting over Intent's declared fields and reading each matching
 * static value.
 */
package com.fentenix.alpha.intentflags;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class IntentFlagNames {
    
    // value of each Intent.FLAG_* constant -> first field name declaring it
    private static Map flagNames;

    static {
        flagNames = new HashMap();
        Class clazz = Intent.class;
        Field afield[];
        int j = (afield = clazz.getDeclaredFields()).length;
        for (int i = 0; i < j; i++) {
            Field field = afield[i];
            field.setAccessible(true);
            if(!field.getName().startsWith("FLAG_")) continue;
            // Stays 0 when the value is not an Integer or the read throws, so such fields are
            // recorded under key 0.
            int intValue = 0;
			try {
				Object value = field.get(clazz);
                if((value instanceof Integer) || value.getClass().getSimpleName().equals("int"))
					intValue = Integer.parseInt(String.valueOf(value));
			} catch (Exception e) {
				e.printStackTrace();
			}
            // Keeps the first name seen for a value, so aliases sharing a value are dropped;
            // getDeclaredFields has no fixed order, so which alias wins may vary.
            if(flagNames.get(intValue) == null)
                flagNames.put(intValue, field.getName());
        }

    }
}
