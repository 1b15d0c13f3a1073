package tw.com.velrenia.data;

/**
 * Base of the plain data classes that YAML maps by their public fields.
 */
public abstract class BaseDataModel {
}
