package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: the app's bindings (fragment_player) and, through
 * their dependencies, the library adapters.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.raldabex.afibcheck.DataBinderMapperImpl());
    }
}
