package com.pribeno.utils.icon;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.l;

/**
 * Hands the model back unchanged as the result. Source extends Result, so the unchecked cast in
 * the fetcher always holds.
 */
public class IdentityLoader<Result, Source extends Result> implements l<Source, Result> {

    @Override
    public c<Result> a(Source model, int width, int height) {
        return new IdentityFetcher<Source, Result>(model);
    }

    private static class IdentityFetcher<Source, Result> implements c<Result> {
        private final Source model;

        public IdentityFetcher(Source model) {
            this.model = model;
        }

        @Override
        public Result a(g_2 priority) throws Exception {

            return (Result) model;
        }

        @Override
        public String b() {
            // A null model throws here.
            return model.toString();
        }

        @Override
        public void a() {

        }

        @Override
        public void c() {

        }

    }
}
