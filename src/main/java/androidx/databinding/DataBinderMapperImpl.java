package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; the data binding compiler would generate
 * it. It joins the app's mapper, which in turn brings in the adapters library's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  public DataBinderMapperImpl() {
    // Only the app's mapper is added here; its collectDependencies supplies the adapters library's
    // mapper.
    addMapper(new jp.selrovik.modelc2.DataBinderMapperImpl());
  }
}
