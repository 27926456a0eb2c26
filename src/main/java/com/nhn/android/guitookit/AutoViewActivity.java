/*
 * An Activity base that fills its @DefineView fields with views found in its content view, and
 * keeps an optional StateController to which controls can be added and removed. The mapping reads
 * the fields declared by the activity's runtime class and resolves each id from the annotation or
 * from the field's name. The views are found with findViewById, so setViewMaps must run after
 * setContentView. The setContentView overrides only delegate to the superclass.
 */
package com.nhn.android.guitookit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.baseapi.StateController;
import com.nhn.android.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AutoViewActivity extends Activity
{
	public boolean mAutoView = true;
	StateController mViewStateController = null;


	/**
	 * Only reads the tag of each annotated declared method and logs it; nothing is assigned.
	 */
	private static void NMappingViews(Object baseObject)
	{

		if(baseObject instanceof Activity){

			Activity base = (Activity) baseObject;
			Method[] pMethods = base.getClass().getDeclaredMethods();

			for (Method m : pMethods)
			{

				DefineView definehandler = m.getAnnotation(DefineView.class);

				if (definehandler != null)
				{

					String tag = definehandler.tag();

					Logger.i("Inject", tag);

				}

			}

		}

	}

	private static void mappingViews(Object baseObject)
	{

		if(baseObject instanceof Activity){

			Activity base = (Activity) baseObject;
			Field[] pFileds = base.getClass().getDeclaredFields();

			for (Field f : pFileds)
			{

				DefineView definehandler = f.getAnnotation(DefineView.class);

				if (definehandler != null)
				{
					int id = definehandler.id();

					if(id==0){
						String idstr = f.getName();

						id = base.getResources().getIdentifier(idstr, "id", base.getPackageName());
					}

					if(id!=0){
						// Searches the window's content; this returns null before setContentView,
						// so the field is skipped.
						View view = base.findViewById(id);

						if(view!=null){

							// The view must be assignable to the field type; a field of an incompatible
							// type is not filled.
							if(f.getType().isAssignableFrom(view.getClass())){

								try {
									f.setAccessible(true);
									f.set(baseObject, view);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}

							}
							
							Logger.i("Inject", f.getName()+","+id+","+view);
							
						}

					}
				}

			}

		}

	}

	/**
	 * The controller is created on the first add; the return value is whatever StateController.add
	 * reports.
	 */
	public boolean addStatControl(StateControllable pControl) 
	{
		if(mViewStateController==null){
			mViewStateController = new StateController();
		}

		return mViewStateController.add(pControl);

	}

	public View onCreateView(Context context, int layoutId) 
	{


		return null;
	}

	/**
	 * Does nothing when no control was ever added.
	 */
	public void removeStateControl(StateControllable pControl) 
	{
		if(mViewStateController!=null){
			mViewStateController.remove(pControl);
		}

	}
	
	public void setViewMaps(){

		mappingViews(this);

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
	
}
