/*
 * Static helpers that inflate a layout and inject its views into @DefineView fields through
 * reflection. Field ids come from the annotation, or, when that id is zero, from a resource looked
 * up by the field's name. Unlike the activity and fragment mappers, these assign without a type
 * check. A failed assignment is logged through Logger.e, and the field is left unset.
 */
package com.nhn.android.guitookit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.log.Logger;

import java.lang.reflect.Field;

public class AutoViewMapper 
{

	public static View inflateViewMaps(Context context, ViewGroup parent,
			int resId) 
	{
		
		LayoutInflater inflater= LayoutInflater.from(context);
		// With a null root, the XML root's layout attributes are dropped; addView then gives the
		// view the parent's default layout params.
		View view = inflater.inflate(resId, null);
		parent.addView(view);
		// The fields filled are those declared by the parent's class, not by the inflated view.
		mappingViews(context, parent);
		return view;
		
	}
	
	/**
	 * Does not attach the result. The context must be an Activity and the layout root must be a
	 * ViewGroup, or one of the casts throws ClassCastException.
	 */
	public static View inflateViewMaps(Context context, Object tar, int resId) 
	{
		
		LayoutInflater inflater= LayoutInflater.from(context);
		ViewGroup view = (ViewGroup) inflater.inflate(resId, null);
		
		mappingViews((Activity)context, tar, view);
		return view;
		
	}

	public static void mappingViews(Activity activity, Object owner, ViewGroup pViewGroup) 
	{

        Field[] pFileds = owner.getClass().getDeclaredFields();

        for (Field f : pFileds)
        {
            DefineView definehandler = f.getAnnotation(DefineView.class);
            if (definehandler != null)
            {
                int id = definehandler.id();

            	if(id==0){
            		
            		// With a null activity, no name-based lookup happens, so only fields with an
            		// explicit id get filled.
            		if(activity!=null){
	                    String idstr = f.getName();
	                    id = activity.getResources().getIdentifier(idstr, "id", activity.getPackageName());
            		}
            	}
            	
                if(id!=0){
                    View view = pViewGroup.findViewById(id);
                    
                    if(view!=null){
                    	
                    	try{
	                            f.setAccessible(true);
	                            // An incompatible view type throws IllegalArgumentException, which
	                            // is caught below and logged.
	                            f.set(owner, view);
	                            

                    	}catch (Exception e) {
                    		Logger.e("Inject", f.getName()+","+id+","+view);
						}
                    	
                    	
                    }

                }

            }
        }

    }



	/**
	 * Fills the view group's own declared fields from its subtree; activity is cast to Activity
	 * only when a field needs a name-based lookup.
	 */
	public static void mappingViews(Object activity, ViewGroup pViewGroup)
	{

		Field[] pFileds = pViewGroup.getClass().getDeclaredFields();

		for (Field f : pFileds)
		{

			DefineView definehandler = f.getAnnotation(DefineView.class);

			if (definehandler != null)
			{
				int id = definehandler.id();

				if(id==0){
					String idstr = f.getName();

					id = ((Activity)activity).getResources().getIdentifier(idstr, "id", ((Activity)activity).getPackageName());
				}

				if(id!=0){
					View view = pViewGroup.findViewById(id);

					if(view!=null){

						try {
							f.setAccessible(true);
							f.set(pViewGroup, view);
						} catch (Exception e) {
							Logger.e("Inject", f.getName()+","+id+","+view);
						}

					}

				}
			}

		}

	}
}
