package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.mealplans.MealTag;

import io.reactivex.Single;

import java.util.List;

/** The filters as the server lists them. */
public class MealTagServiceImpl implements MealTagService {

    public static MealTagServiceImpl newInstance() {
        return new MealTagServiceImpl();
    }

    @Override
    public Single<List<MealTag>> tags() {
        return Single.fromCallable(() -> API.getInstance().callRequest(new MealPlansRequest<>("tags", MealTag.class)));
    }
}
