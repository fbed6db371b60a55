package ObroRex;

/// <summary>
/// Holds Value of type <c>T</c>.
/// </summary>
/// <typeparam name="T">The type of the value.</typeparam>
abstract class ValueHolder<T> {

    /**
     * Holds the value of type T; subclasses may change it through setValue.
     */
    private T value;

    /// <summary>
    /// Initializes a new instance of the <see cref="ValueHolder{T}"/> class.
    /// </summary>
    /// <param name="value">Value.</param>
    protected ValueHolder(T value) {
      this.value = value;
    }

    /// <summary>
    /// Gets the value.
    /// </summary>
    public T getValue() {
      return this.value;
     }

    /**
     * Only subclasses and this package can replace the value.
     */
    protected void setValue(T value) {
      this.value = value;
    }
}
