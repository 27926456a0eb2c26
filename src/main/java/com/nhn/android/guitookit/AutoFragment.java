/*
 * A fragment base that fills its own @DefineView fields with views from a layout it inflates, and
 * passes its pause, resume and destroy events on to an optional StateController. inflateViewMaps
 * inflates the layout, then reflection walks the fields declared by the fragment's runtime class.
 * Each annotated field gets its id from the annotation, or, when that id is zero, from a resource
 * id looked up by the field's name. The matching view is assigned only when its class fits the
 * field type. The controller is created on the first addToStateController call, so lifecycle
 * events are dropped until then.
 */
package com.nhn.android.guitookit;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.baseapi.StateController;
import com.nhn.android.log.Logger;

import java.lang.reflect.Field;

public class AutoFragment extends Fragment
{
    /**
     * Set to CREATED in onCreateView; no other code here changes it.
     */
    ControlState            mState = new ControlState(ControlState.UNKNOWN);
    protected StateController mStateController = null;
    boolean mViewMap = false;


    /**
     * The view group is both the object whose fields are filled and the tree that is searched;
     * baseObject must be an Activity because the overload below casts it.
     */
    protected static void mappingViews(Object baseObject, ViewGroup pViewGroup)
    {
        mappingViews(baseObject, pViewGroup, pViewGroup);
    }

    private static void mappingViews(Object baseObject, Object target, ViewGroup pViewGroup)
    {
        Activity base = (Activity)baseObject;
        // getDeclaredFields returns only fields declared by the runtime class itself, so annotated
        // fields inherited from a superclass are not filled.
        Field[] pFileds = target.getClass().getDeclaredFields();

        for (Field f : pFileds)
        {
            DefineView definehandler = f.getAnnotation(DefineView.class);
            if (definehandler != null)
            {
                int id = definehandler.id();

            	// A zero id means lookup by field name: a field called title resolves to the id
            	// resource named title in the activity's package. getIdentifier returns 0 when no
            	// such resource exists, and the field is then skipped.
            	if(id==0){
                    String idstr = f.getName();
                    id = base.getResources().getIdentifier(idstr, "id", base.getPackageName());

            	}
            	
                if(id!=0){
                    View view = pViewGroup.findViewById(id);
                    
                    if(view!=null){
                    	
                    	// The view must be assignable to the field type; a field of an incompatible
                    	// type is left unset but still logged.
                    	if(f.getType().isAssignableFrom(view.getClass())){

	                        try {
	                            // Needed because annotated fields are usually private or
	                            // package-private.
	                            f.setAccessible(true);
	                            f.set(target, view);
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
	

	/**
	 * Creates the controller lazily, so onPause, onResume and onDestroy forward nothing until a
	 * control has been added.
	 */
	public void addToStateController(StateControllable pControl) 
	{
		if(mStateController==null){
			mStateController = new StateController();
		}

		mStateController.add(pControl);

	}
	
	public StateController getStateController() {
		return mStateController;
	}


	public AutoFragment()
	{
		super();
	}
	
	public View inflateViewMaps(LayoutInflater inflater, int resId){

		// With a null root, layout params from the XML root are dropped and the view is not
		// attached. The fields filled are those of this fragment's class.
		View pView = inflater.inflate(resId, null);
		// getActivity() is null before the fragment is attached; a name-based field lookup would
		// then throw, so call this only after attach.
		mappingViews(getActivity(), this, (ViewGroup)pView);
		mViewMap =true;
		return pView;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base Fragment returns no view here, so a subclass has to supply one, for example
		// through inflateViewMaps.
		mState.set(ControlState.CREATED);

        return super.onCreateView(inflater, container, savedInstanceState);
	}



	@Override
	public void onDestroy() {

		// Controls are destroyed before the fragment's own teardown runs.
		if(mStateController!=null) mStateController.onDestroy();

		super.onDestroy();
	}



	@Override
	public void onPause() {
		super.onPause();
		if(mStateController!=null) mStateController.onPause();
	
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mStateController!=null) mStateController.onResume();
	}

	
	
}
