package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads, as the binding compiler makes it: it merges the
 * module mappers. The argus module's mapper is added by name, so it joins once its binding classes
 * are in the build; until then layouts of that module bind to nothing.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.tellalio.android.argus.DataBinderMapperImpl");
    }
}
