/*
 * Glide model loader that passes its model straight through as the data. It lets an object such as
 * ApplicationInfo reach a decoder without any fetch step. Source must extend Result, which is what
 * makes the cast in loadData hold.
 */
package com.pribeno.utils.icon;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

public class IdentityLoader<Result, Source extends Result> implements ModelLoader<Source, Result> {

    @Override
    public DataFetcher<Result> getResourceFetcher(Source model, int width, int height) {
        return new IdentityFetcher<Source, Result>(model);
    }

    private static class IdentityFetcher<Source, Result> implements DataFetcher<Result> {
        private final Source model;

        public IdentityFetcher(Source model) {
            this.model = model;
        }

        @Override
        public Result loadData(Priority priority) throws Exception {

            // Unchecked cast, but Source extends Result at the loader level, so the model is
            // already a Result.
            return (Result) model;
        }

        @Override
        public String getId() {
            // Becomes the cache key, so two models with equal toString output share cached
            // results.
            return model.toString();
        }

        @Override
        public void cleanup() {

        }

        @Override
        public void cancel() {

        }

    }
}
