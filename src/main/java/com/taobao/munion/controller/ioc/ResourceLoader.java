/*
 * Opens one stream per name through the given StreamProvider, joins the names into one key and
 * hands both to IocLoader.execute through a callback that wraps them in a LoadResult. The finally
 * block closes every opened stream once execute returns or anything throws, so the streams in the
 * LoadResult are open only while execute runs.
 */
package com.taobao.munion.controller.ioc;

import android.content.Context;

import com.taobao.munion.base.StreamProvider;
import com.taobao.munion.base.ioc.IocLoader;

import java.io.InputStream;

public class ResourceLoader extends IocLoader {

    public void load(Context context, final StreamProvider callback, final String... dexname)
            throws Exception {
        InputStream[] streams = null;
        try {
            streams = new InputStream[dexname.length];
            for (int i = 0, len = dexname.length; i < len; i++) {
                streams[i] = callback.openStream(context, dexname[i]);
            }
            StringBuilder sb = new StringBuilder();
            // Names are joined with no separator, so "a" and "b" give "ab".
            for (String name : dexname) {
                sb.append(name);
            }
            final StringBuilder name = sb;
            final InputStream[] opened = streams;
            super.execute(context, new Callback() {

                @Override
                public StreamProvider.LoadResult onLoad()
                        throws Exception {
                    StreamProvider.LoadResult loadClassResult =
                            new StreamProvider.LoadResult(opened, name.toString());
                    return loadClassResult;
                }
            });
        } finally {
            if (streams != null) {
                for (InputStream stream : streams) {
                    if (stream != null) {
                        stream.close();
                    }
                }
            }
        }
    }

}
