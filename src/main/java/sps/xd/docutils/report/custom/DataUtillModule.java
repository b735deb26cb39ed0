/*
 * Guice module binding DataUtil to DataUtilImp for every injection point.
 */
package sps.xd.docutils.report.custom;

import com.google.inject.AbstractModule;

public class DataUtillModule extends AbstractModule{
    @Override
    protected void configure() {
        bind(DataUtil.class).to(DataUtilImp.class);
    }
}
